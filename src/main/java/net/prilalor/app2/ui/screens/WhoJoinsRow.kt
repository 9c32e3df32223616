/*
 * Renders one row of a "who joins" list for device d: a column with its display name from nameOf
 * and its raw MAC, then a status slot. The slot shows a spinner while vm.ctBusy ends with this
 * MAC, an "Added" label when inIt is true, or an Act whose click calls vm.confirmJoin for this
 * single device. The black flag picks the list name, wording and error or ok colours.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.TomatoLocal
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx

/** عمود الواصف (الجهاز + رقم الجهاز) + حالة/زر لكل صف "مَن ينضم". */
internal class WhoJoinsRow(
    private val vm: Vm, private val d: TomatoLocal.Dev, private val c: SnColors,
    private val inIt: Boolean, private val black: Boolean,
    private val nameOf: (String) -> String,
) {
    @Composable
    fun RowScope.Content() {
        // Weight 1f lets the text fill the free width, pushing the status slot to the row's end.
        Column(Modifier.weight(1f)) {
            // Case-insensitive match, so "AA:.." equals "aa:..".
            val self = if (d.mac.equals(vm.myMac, true)) "  · " + vm.tr(T("your phone", "موبايلك")) else ""
            Tx(nameOf(d.mac) + self, 14.sp, 700, maxLines = 1)
            Tx(d.mac, 12.sp, 600, c.mut, mono = true)
        }
        when {
            // Checked first, so a busy spinner wins over inIt.
            vm.ctBusy.endsWith(d.mac) ->
                Spinner(16.dp, c.act, c.bar, 2.dp)
            inIt ->
                Tx(
                    vm.tr(T("✓ Added", "✓ اتضاف")), 13.sp, 800,
                    if (black) c.er else c.ok
                )
            else ->
                Act(
                    vm.tr(
                        if (black)
                            T("Add to black list", "إضافة للقايمة السودا")
                        else
                            T("Add to white list", "إضافة للقايمة البيضا")
                    ),
                    if (black) c.er else c.ok,
                    if (black) c.erbg else c.okbg,
                    false
                ) { vm.confirmJoin(if (black) "black" else "white", listOf(d)) }
        }
    }
}
