/*
 * Draws a list of day rows inside a column, with one divider after each row. Each row pairs a day
 * label with a rounded pill that holds a number and a unit. The caller passes the days, the key
 * for today, and a map from each day key to a pair of values. For each day, ugb passes both values
 * of the pair through b2g and adds them, and f1 formats the sum for the pill.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.reversed
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.Fmt
import net.prilalor.app2.b2g
import net.prilalor.app2.f1
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Divider
import net.prilalor.app2.ui.Tx

// One row per day of the range, newest first, with that day's usage in GB.
@Composable
internal fun ColumnScope.UsageRangeRows(
    rangeDays: List<String>,
    today: String,
    vm: Vm,
    f: Fmt,
    c: SnColors,
    ud: Map<String, Pair<Double, Double>>
) {
    // reversed() works on a copy, so rangeDays keeps its order and its last entry becomes the
    // first row.
    rangeDays.reversed().forEach { day ->
        val isToday = day == today
        Row(
            Modifier.fillMaxWidth().heightIn(min = 46.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the label all the leftover width, which pushes the pill to the end
            // of the row.
            Tx(
                if (isToday) vm.tr(T("Today", "النهارده")) else f.dayName(day),
                15.sp,
                if (isToday) 700 else 500,
                c.ink,
                Modifier.weight(1f)
            )
            // The 86 dp minimum width keeps pills with short numbers the same width, so they line
            // up down the list.
            Row(
                modifier = Modifier
                    .defaultMinSize(minWidth = 86.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(c.soft)
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A day with no map entry shows f1(0.0), not a blank.
                Tx(f1(ugb(ud, day)), 15.sp, 700, c.act, neutralDirection = true)
                Spacer(Modifier.width(4.dp))
                Tx(vm.tr(L.gb), 12.sp, 600, c.act)
            }
        }
        // The divider follows every row, including the last one.
        Divider()
    }
}

/** A day's usage in GB, down and up together; 0 for a day with no entry. */
internal fun ugb(ud: Map<String, Pair<Double, Double>>, day: String): Double =
    ud[day]?.let { b2g(it.first) + b2g(it.second) } ?: 0.0
