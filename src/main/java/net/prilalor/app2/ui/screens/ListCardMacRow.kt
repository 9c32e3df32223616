/*
 * Renders one row for entry m: a column with its display name and raw value, then either a spinner
 * or a Remove action. The spinner shows while vm.ctBusy ends with m, and the action hands m to the
 * remove callback.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx

internal class ListCardMacRow(
    private val vm: Vm,
    private val m: String,
    private val colors: SnColors,
    private val remove: (String) -> Unit,
    private val nameOf: (String) -> String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
            Column(with(row) { Modifier.weight(1f) }) {
                // The "your phone" suffix is added when m equals vm.myMac ignoring case, so "AA"
                // and "aa" both match.
                Tx(
                    nameOf(m)
                            + (if (m.equals(vm.myMac, true))
                        "  · " + vm.tr(T("your phone", "موبايلك")) else
                        ""), 14.sp,
                    700, maxLines = 1,
                )
                Tx(
                m, 12.sp, 600, colors.mut, mono = true,
                )
            }
            // endsWith also matches a longer busy value whose tail is m, not only an exact match.
            if (vm.ctBusy.endsWith(m)) {
                Spinner(16.dp,
                    colors.act, colors.bar, 2.dp)
            } else {
                val label = vm.tr(T("Remove", "حذف"))
                // Keyed on both remove and m, so the wrapper is rebuilt when either of them
                // changes.
                val rememberedRemove = remember(remove, m) { ListCardRemove(remove, m) }
                Act(
                    label,
                    colors.mut,
                    colors.soft,
                    false,
                    rememberedRemove,
                )
            }
    }
}
