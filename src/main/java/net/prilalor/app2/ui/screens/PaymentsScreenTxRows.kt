/*
 * Renders a list of (transaction JSON, kind) pairs into the caller's ColumnScope, one Compose row
 * per pair. Fields are read through the num and str helpers, visible text goes through vm.tr, and
 * dates go through fmt.fdt.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.Fmt
import net.prilalor.app2.num
import net.prilalor.app2.price
import net.prilalor.app2.str
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Ic

import org.json.JSONObject

// One row per transaction: kind icon, title with date, and amount; undone ones are dimmed.
private class PaymentsScreenTxRows(
    private val txs: List<Pair<JSONObject, String>>,
    private val vm: Vm,
    private val colors: SnColors,
    private val fmt: Fmt,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        for ((tx, kind) in txs) {
            // A transaction counts as cancelled whenever its "undone" number is anything other
            // than 0.0, for example 1.0.
            val cancelled = (tx.num("undone") != 0.0)
            // Cancelled rows draw at 55% opacity, and heightIn keeps every row at least 60dp tall.
            Row(Modifier.fillMaxWidth().heightIn(min = 60.dp).alpha(if (cancelled) 0.55f else 1f)
                .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // A kind with no entry in KIND_IC falls back to the wallet icon.
                Tile(KIND_IC[kind] ?: Ic.wallet, bg = colors.okbg, fg = colors.ok)
                Column(Modifier.weight(1f)) {
                    // The title is the same top-up label for every kind, and cancelled rows get a
                    // localized suffix appended.
                    Tx(vm.tr(T("Top-up", "شحن رصيد")) + if (cancelled) vm.tr(T(" (cancelled)", " (اتلغت)")) else "", weight = 600)
                    Sm(fmt.fdt(tx.str("created")))
                }
                // An amount of exactly 0.0 shows a dash instead of the formatted price and
                // currency label.
                Tx(if (tx.num("amount") == 0.0) "—" else "${price(tx.num("amount"))} ${vm.tr(L.egp)}", color = colors.ok, weight = 700, fontSize = 15.sp, maxLines = 1)
            }
        }
    }
}
