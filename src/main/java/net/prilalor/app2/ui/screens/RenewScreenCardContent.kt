/*
 * Lays out the renew card's body in a column: the selected package with its price, the current
 * balance, a notice when me carries an "advance" object, a 1dp divider, and a closing row whose
 * label, amount and colour all switch on enough. The package row is a separate internal RowScope
 * function, so it can be called from elsewhere in the module.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.L
import net.prilalor.app2.Pkg
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.obj
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx

import org.json.JSONObject

/**
 * enough and need come from the caller and are not recomputed from bal and price, so the caller
 * must keep them consistent; with enough true, bal 120 and price 80, the last row shows 40.
 */
@Composable
private fun ColumnScope.RenewScreenCardContent(
    me: JSONObject,
    vm: Vm,
    c: SnColors,
    rsel: Pkg,
    bal: Double,
    enough: Boolean,
    need: Double,
) {
    HRow { renewScreenSummaryRow(vm, c, rsel) }
    HRow {
        Tx(vm.tr(L.yourBalance), color = c.mut, modifier = Modifier.weight(1f))
        Tx(vm.f.E(bal), weight = 600, ltr = true)
    }
    // Only whether obj returns non-null matters here; nothing inside the advance object is read.
    if (obj(me, "advance") != null) {
        Sm(vm.tr(T("Your advance comes off the new package.", "السلفة بتتخصم من الباقة الجديدة.")), c.wn, 600)
    }
    Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
    HRow(Modifier.padding(top = 2.dp)) {
        Tx(vm.tr(if (enough) T("Balance after renewal", "رصيدك بعد التجديد") else T("You're short", "ناقصك")), weight = 600, modifier = Modifier.weight(1f))
        // Remaining balance after paying, or the missing amount
        val d = if (enough) bal - rsel.price else need
        Tx(vm.f.E(d), 18.sp, 700, color = if (enough) c.ok else c.er)
    }
}

/** The package to renew, with its price. */
@Composable
internal fun RowScope.renewScreenSummaryRow(vm: Vm, c: SnColors, rsel: Pkg) {
    // A blank or whitespace-only name falls back to vm.tr(L.package_), and weight(1f) pushes the
    // price to the row's end.
    Tx(rsel.name.ifBlank { vm.tr(L.package_) }, weight = 700, modifier = Modifier.weight(1f))
    Tx(vm.f.E(rsel.price), weight = 700, color = c.act, ltr = true)
}
