/*
 * Shows the validity label, widened by weight 1f, and then the time part of the record's "expires"
 * value in bold monospace.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import org.json.JSONObject

internal class ValidTillRow(val vm: Vm, val r: JSONObject) {
    @Composable
    operator fun RowScope.invoke() {
                Sm(vm.tr(L.validTill), modifier = Modifier.weight(1f))
                // drop(11).take(5) keeps characters 12 to 16, which is HH:MM for a
                // "YYYY-MM-DDTHH:MM..." layout; a string of 11 characters or fewer yields empty
                // text.
                Tx(
                    str(r, "expires").drop(11).take(5),
                    fontSize = 13.sp,
                    weight = 700,
                    mono = true
                )
    }
}
