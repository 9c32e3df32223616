/*
 * Draws the body of one saved rule card inside a column: a header row with the clock icon, the
 * time span and a busy spinner, then day and device summaries, then On/Off and Delete chips. A
 * disabled rule greys its icon and time text with the muted colour.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.TomatoLocal
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Chip
import net.prilalor.app2.ui.Ic

/** The inside of a saved-rule card: time + busy spinner, the days,
 *  the device names, and On/Off + Delete. */
internal class RuleCardContent(
    private val r: TomatoLocal.Rule,
    private val ar: Boolean,
    private val c: SnColors,
    private val vm: Vm,
    private val ct: TomatoLocal.Control,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        HRow {
            Ico(Ic.clock, size = 20.dp, tint = if (r.enabled) c.act else c.mut)
            // ar picks the Arabic "from … until" wording; otherwise the two times are joined by a
            // dash.
            Tx(
                if (ar) "من ${hm(r.begin)} لحد ${hm(r.end)}"
                else    "${hm(r.begin)} – ${hm(r.end)}",
                fontSize = 16.sp, weight = 800, color = if (r.enabled) c.ink else c.mut, modifier = Modifier.weight(1f),
                center = false,
            )
            // The spinner shows only while vm.ctBusy equals "kids" plus this rule's slot, for
            // example "kids3" for slot 3, so other cards stay still.
            if (vm.ctBusy == "kids${r.slot}") Spinner(18.dp, c.act, c.bar, 2.5.dp)
        }
        Sm(daysTxt(r.days, ar))
        // Friendly device names; the raw MAC only when we have no name for it.
        Sm(r.macs.joinToString("، ") { m -> vm.devName(m, ct.devices.firstOrNull { it.mac == m }?.name ?: "").ifEmpty { m } })
        HRow(gap = 8.dp) {
            // Toggling resends every field of the rule unchanged under the same slot, with only
            // enabled flipped.
            Chip(vm.tr(if (r.enabled) T("On", "شغّال") else T("Off", "واقف")), active = r.enabled, onClick = { vm.saveKids(r.slot, !r.enabled, r.begin, r.end, r.days, r.macs) })
            Chip(vm.tr(T("Delete", "امسح")), active = false, onClick = { vm.deleteKids(r.slot) })
        }
    }
}
