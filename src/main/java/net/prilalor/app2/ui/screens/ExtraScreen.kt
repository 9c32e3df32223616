package net.prilalor.app2.ui.screens

import androidx.compose.runtime.Composable

import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Divider
import net.prilalor.app2.ui.EmptyState
import net.prilalor.app2.ui.Ic
import net.prilalor.app2.ui.KVLine
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page

/**
 * Extra GB: the portal's packs (vm.packs). Choosing one goes through vm.buy — a confirm that buys
 * it from the balance, or the pay flow for its price when the balance is short.
 */
@Composable
fun ExtraScreen(vm: Vm) {
    val c = LocalC.current
    Page(vm) {
        NoteBox("", vm.tr(L.extraNote))
        if (vm.packs.isEmpty()) {
            EmptyState(Ic.wallet, vm.tr(T("No extra GB packs now", "مفيش جيجات إضافية دلوقتي")))
            return@Page
        }
        // The portal says why extra GB can't be bought now (package ended, open package, …).
        if (!vm.canGB && vm.gbWhy.isNotEmpty()) NoteBox("", vm.gbWhy, c.wnbg, c.wn)
        Card {
            KVLine(vm.tr(L.yourBalance), vm.f.E(vm.bal), divider = false, bold = true)
        }
        Card {
            vm.packs.forEachIndexed { i, o ->
                if (i > 0) Divider()
                PackageRowContent(c, vm, vm.f, o, str(o, "name").ifEmpty { vm.tr(L.buyExtra) }, "", vm.canGB)
            }
        }
    }
}
