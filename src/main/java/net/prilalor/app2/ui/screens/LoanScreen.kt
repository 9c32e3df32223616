/*
 * Builds the advance screen from the fields `can_advance`, `advance_hours`, `advance_why` and
 * `advance` on `vm.me`, choosing text and colours from the single `canAdvance` flag. Each label is
 * either passed through `vm.tr` or chosen directly with `vm.ar`. A headline card and a terms card
 * come first, then an optional note about a running advance. The request button sits last and is
 * the only place that calls `vm.askAdvance`.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.num
import net.prilalor.app2.numOrNull
import net.prilalor.app2.obj
import net.prilalor.app2.str
import net.prilalor.app2.truthy
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Kv
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Pill
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/**
 * Advance screen: shows whether an advance is available, its terms and any active advance.
 * The request button is disabled when not eligible. Everything bilingual.
 */
@Composable
fun LoanScreen(vm: Vm) {
    val c = LocalC.current; val me = vm.me; val f = vm.f
    val canAdvance = me.truthy("can_advance")
    // A missing, zero or negative `advance_hours` falls back to 48.0. For example, 0 fails
    // `takeIf`, so 48.0 goes to `f.advTxt`. The same text fills both the big headline and the
    // Length row.
    val advBig = f.advTxt(me.numOrNull("advance_hours")?.takeIf { it > 0 } ?: 48.0)
    // When not eligible, `advance_why` from `me` is shown if non-empty; an empty reason falls back
    // to the fixed "Not available now" text.
    val stLabel = if (canAdvance) vm.tr(T("Available for you", "متاحة ليك دلوقتي")) else (me.str("advance_why").ifEmpty { vm.tr(T("Not available now", "السلفة مش متاحة دلوقتي")) })
    // Both pill colours follow the same flag, so the label and its styling always agree.
    val stBg = if (canAdvance) c.okbg else c.wnbg; val stFg = if (canAdvance) c.ok else c.wn

    val rows = listOf(
        T("Length", "المدة") to advBig,
        T("Internet", "النت") to vm.tr(T("Comes back right away", "بيرجع على طول")),
        T("Paid back", "بتتخصم") to vm.tr(T("From your next renewal", "من التجديد الجاي")),
    )
    val adv = me.obj("advance")
    BoxWithConstraints {
        // The content column gets at least the available height minus 40.dp. With `SpaceBetween`,
        // this pushes the button to the bottom when the cards are shorter than the screen.
        val minH = maxHeight - 40.dp; Page(vm) {
            Column(Modifier.fillMaxWidth().heightIn(min = minH), verticalArrangement = Arrangement.SpaceBetween) {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Card(padding = PaddingValues(20.dp, 24.dp)) {
                        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Tile(Ic.loan, 56.dp, 18.dp, iconSize = 28.dp)
                            Sm(vm.tr(L.loanAvail), modifier = Modifier.padding(top = 6.dp))
                            Tx(advBig, 40.sp, 700, align = TextAlign.Center, lineHeight = 48.sp)
                            Pill(stLabel, stBg, stFg, fontSize = 13.sp)
                        }
                    }
                    Card(padding = PaddingValues(16.dp, 6.dp)) {
                        rows.forEach { (b, v) -> Kv(vm.tr(b), v) }
                    }
                    Sm(vm.tr(L.loanAbout))
                    // The warning note appears only when `me` holds an `advance` object; otherwise
                    // nothing is drawn here.
                    adv?.let { a ->
                        val until = f.fdt(a.str("to"))
                        val mb = a.num("mb")
                        // The "With … —" prefix appears only when `mb` is positive. For example,
                        // `mb` = 0 gives an empty prefix, so the note reads just the renewal
                        // sentence.
                        val rest = if (mb > 0) (if (vm.ar) "فيها " else "With ") + f.G(mb) + " \u2014 " else ""
                        NoteBox((if (vm.ar) "إنت على سلفة لحد " else "You're on an advance until ") + until,
                            rest + vm.tr(T("It comes off your next renewal", "السلفة بتتخصم من التجديد الجاي")),
                            c.wnbg, c.wn, Ic.alert)
                    }
                }
                // `enabled` mirrors `canAdvance`, so `vm.askAdvance` is reached only when the
                // advance is available.
                Btn(vm.tr(L.requestLoan), { vm.askAdvance() }, Modifier.padding(top = 16.dp), enabled = canAdvance)
            }
        }
    }
}
