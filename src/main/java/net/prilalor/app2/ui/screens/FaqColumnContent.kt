/*
 * Renders the question and answer pairs as an accordion in which at most one entry is expanded,
 * because the single index in vm.faq is compared against each row. Tapping a row writes that
 * index, or -1 to close it, back into vm.faq, which recomposes the whole column.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Divider
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/**
 * Each pair holds the question first and the answer second, and both pass through vm.tr before
 * display.
 */
internal class FaqColumnContent(
    private val faqs: List<Pair<T, T>>,
    private val vm: Vm,
    private val colors: SnColors,
) {
    @Composable
    fun ColumnScope.Content() {
        // The list index doubles as the open-entry identity, so reordering faqs while an entry is
        // open opens a different entry.
        faqs.forEachIndexed { i, pair ->
            val open = vm.faq == i
            // The chevron turns 180 degrees over 200 ms when the entry opens and returns to 0 when
            // it closes.
            val rotation by animateFloatAsState(
                targetValue = if (open) 180f else 0f,
                animationSpec = tween(200),
                label = "faq",
            )
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 54.dp)
                        // Tapping the open entry collapses it, any other entry opens
                        .clickable { vm.faq = if (open) -1 else i },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The weight lets the question take all free width, which keeps the chevron at
                    // the row's end.
                    Tx(
                        vm.tr(pair.first),
                        15.sp,
                        600,
                        modifier = Modifier.weight(1f),
                    )
                    Ico(Ic.chevD,
                        18.dp,
                        colors.mut,
                        modifier = Modifier.rotate(rotation))
                }
                // The answer is composed only while its entry is open, and it appears without any
                // animation of its own.
                if (open) {
                    Mut(vm.tr(pair.second),
                        modifier = Modifier.padding(bottom = 14.dp))
                }
                // A divider follows every entry, including the last one.
                Divider()
            }
        }
    }
}
