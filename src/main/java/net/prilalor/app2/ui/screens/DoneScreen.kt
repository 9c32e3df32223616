/*
 * Shows a completion screen built from vm.done: a check badge, a translated title and message,
 * then a card that lists each row through DoneRow. DoneRow picks an icon and a pill colour pair
 * from keywords in the row's English label and shows the translated label and value side by side.
 * If done is null, the title and message passed to vm.tr are null and the card has no rows.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.DRow
import net.prilalor.app2.Done
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.Ic
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.S
import net.prilalor.app2.ui.Tx

@Composable
fun DoneScreen(vm: Vm) {
    val done: Done? = vm.done
    val title = vm.tr(done?.title)
    val msg = vm.tr(done?.msg)
    // A null done or null rows list becomes an empty list, so the card still renders with nothing
    // inside.
    val rows = done?.rows.orEmpty()
    BoxWithConstraints {
        // h is the measured maximum height less 40dp, used below as the column's minimum height.
        val h = maxHeight - 40.dp
        Page(vm, padding = PaddingValues(20.dp, 8.dp, 20.dp, 24.dp), align = Alignment.CenterHorizontally) {
            // The minimum height h gives the weighted spacer at the end room to take up the
            // leftover height below the rows card.
            Column(Modifier.heightIn(min = h), horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(Modifier.height(10.dp))
                Box(Modifier.size(96.dp).background(Brand.success, CircleShape), contentAlignment = Alignment.Center) { Ico(Ic.CHECK, 52.dp, Color.White, 2.5f) }
                Spacer(Modifier.height(24.dp))
                Tx(title, 26.sp, 800, color = Brand.text, align = TextAlign.Center, maxLines = 3, lineHeight = 32.sp)
                Spacer(Modifier.height(12.dp))
                Tx(msg, 15.sp, color = Brand.subtle, align = TextAlign.Center)
                Spacer(Modifier.height(20.dp))
                // Each row learns whether it is the final one by comparing its index with
                // lastIndex.
                Card(Modifier.fillMaxWidth(), shape = S.panelShape, colors = S.card, border = S.panelBorder) { Column(Modifier.padding(6.dp, 4.dp)) { rows.forEachIndexed { i, row -> DoneRow(vm, row, i == rows.lastIndex) } } }
                // Takes whatever height remains inside the column, but never less than 18dp.
                Spacer(Modifier.weight(1f).heightIn(min = 18.dp))
            }
        }
    }
}

@Composable fun DoneRow(vm: Vm, row: DRow, last: Boolean) {
    // Lowercasing the English label makes keyword matching ignore case and stay the same whatever
    // language is shown. The first matching branch wins, so "Balance paid" gets the receipt icon
    // and not the wallet, because of the paid check.
    val key = row.k.en.lowercase()
    // Icon path chosen from keywords in the English label
    val icon = when { key.contains("balance") && !key.contains("paid") -> Ic.wallet; key.contains("paid") || key.contains("amount") -> Ic.rcpt; key.contains("gb") -> Ic.chart; key.contains("until") -> Ic.cal; key.contains("method") -> Ic.zap; key.contains("package") -> Ic.box; else -> Ic.info }
    // Only "balance now" turns green. A plain "balance" falls to blue, and "paid" or "amount"
    // gives gold. The first value of each pair is the pill background and the second is the text
    // colour.
    val pal = when { key.contains("balance now") -> Brand.pillGreenBg to Brand.pillGreenFg; key.contains("paid") || key.contains("amount") -> Brand.pillGoldBg to Brand.pillGoldFg; else -> Brand.pillBlueBg to Brand.pillBlueFg }
    Row(Modifier.fillMaxWidth().heightIn(min = 62.dp).padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(44.dp).clip(CircleShape).background(Brand.light), contentAlignment = Alignment.Center) { Ico(icon, 22.dp, Brand.blue, 2f) }
        Tx(vm.tr(row.k), 15.sp, 700, modifier = Modifier.weight(1f))
        // The value pill keeps the row's ltr flag and wraps to at most two lines.
        Box(Modifier.clip(RoundedCornerShape(14.dp)).background(pal.first).padding(14.dp, 7.dp), contentAlignment = Alignment.Center) { Tx(vm.tr(row.v), 15.sp, 800, color = pal.second, align = TextAlign.Center, ltr = row.ltr, maxLines = 2) }
    }
}
