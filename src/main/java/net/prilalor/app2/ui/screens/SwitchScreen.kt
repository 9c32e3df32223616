/*
 * Renders a list of offers, split into one section per entry of GRP, with a tap on any offer card
 * passing that offer to vm.swPick. An offer goes into a section when vm.grpOf returns that
 * section's index, so offers whose index matches no GRP position are not shown. The offer whose
 * "name" equals vm.ownName gets a small tag above its name, with the tag text chosen by
 * vm.ownIsNext.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.GRP
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.OnCard
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.goldInk

@Composable
fun SwitchScreen(vm: Vm) {
    val c = LocalC.current
    val mine = vm.ownName
    Page(vm, PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 24.dp), 14.dp) {
        Sm(vm.tr(L.switchHint))
        // gi is the section index compared against vm.grpOf, and gt is the header text passed
        // through vm.tr.
        GRP.forEachIndexed { gi, gt ->
            val list = vm.offers.filter { vm.grpOf(it) == gi }
            // Returning from the lambda works like continue, so a section with no offers draws no
            // header.
            if (list.isEmpty()) return@forEachIndexed
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // group header
                HRow {
                    Tx(vm.tr(gt), 15.sp, 700, LocalC.current.dark.goldInk())
                    // With weight 1f the box takes the rest of the row after the title, drawing a
                    // 1dp divider line.
                    Box(Modifier.weight(1f).height(1.dp).background(LocalC.current.line))
                }
                list.forEach { p ->
                    val own = p.str("name") == mine
                    val tag = if (own) {
                        vm.tr(
                            if (vm.ownIsNext) T("Next renewal", "\u0627\u0644\u062a\u062c\u062f\u064a\u062f \u0627\u0644\u062c\u0627\u064a")
                            else T("Yours", "\u0628\u0627\u0642\u062a\u0643")
                        )
                    } else ""
                    val shape = RoundedCornerShape(16.dp)
                    OnCard {
                        Column(
                            Modifier.clip(shape).clickable { vm.swPick(p) },
                        ) {
                            if (tag.isNotEmpty()) {
                                Tx(tag, 9.sp, 700, c.dark.goldInk())
                            }
                            Tx(p.str("name"), 14.sp, 700, c.dark.goldInk())
                        }
                    }
                }
            }
        }
    }
}
