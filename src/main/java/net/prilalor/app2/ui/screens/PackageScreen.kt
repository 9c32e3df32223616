/*
 * Builds the package page from vm state in one pass: a summary card read from vm.me, vm.expiry,
 * vm.left and vm.ownName, then one card for each GRP entry holding the offers whose vm.grpOf index
 * equals that entry's position. Each offer row is drawn by PackageRowContent, which receives a
 * label and a flag that depend on whether the offer is the current pick.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.Composable

import net.prilalor.app2.GRP
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Divider
import net.prilalor.app2.ui.H2
import net.prilalor.app2.ui.KVLine
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm

/**
 * My package: the package, its end and the next renewal; then the offers, group by group. Choosing
 * one (vm.buy) confirms it as the next renewal (changePickBody).
 */
@Composable
fun PackageScreen(vm: Vm) {
    val c = LocalC.current
    val mine = vm.ownName
    Page(vm) {
        Card {
            H2(vm.tr(L.yourPkg))
            KVLine(vm.tr(L.package_), str(vm.me, "package").ifEmpty { "—" })
            KVLine(vm.tr(L.expiresAt), vm.expiry.ifEmpty { "—" })
            // The remaining line appears only while vm.q is above zero. At zero or below, the row
            // is left out.
            if (vm.q > 0) KVLine(vm.tr(L.remaining), vm.f.G(vm.left))
            KVLine(vm.tr(L.nextPkgNow), mine.ifEmpty { "—" }, divider = false)
        }
        H2(vm.tr(L.availPkgs))
        Sm(vm.tr(L.changeNote))
        GRP.forEachIndexed { gi, gt ->
            val list = vm.offers.filter { vm.grpOf(it) == gi }
            // A group with no matching offers gets no card, so an empty group heading never shows.
            if (list.isEmpty()) return@forEachIndexed
            Card {
                Sm(vm.tr(gt), weight = 700)
                list.forEachIndexed { i, o ->
                    if (i > 0) Divider()
                    // An offer counts as the current pick when its name equals vm.ownName. That
                    // row gets the next-renewal label and false as its last argument; every other
                    // row gets an empty label and true.
                    val own = str(o, "name") == mine
                    PackageRowContent(c, vm, vm.f, o, str(o, "name"),
                        if (own) vm.tr(T("Next renewal", "التجديد الجاي")) else "", !own)
                }
            }
        }
    }
}
