/*
 * Fills a caller's row with the English/Arabic "New password" caption, passed through vm.tr,
 * followed by vm.wfNewPass in bold, in colors.act.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx

@Composable
internal fun WifiPasswordRowContent(
    vm: Vm,
    colors: SnColors,
    rowScope: RowScope
) {
    Sm(vm.tr(T("New password", "الباسورد الجديد")))
    // Modifier.weight is reachable only inside RowScope, hence with(rowScope). Weight 1f gives the
    // password the row's leftover width, end-aligned on one line.
    Tx(
        vm.wfNewPass, 17.sp, weight = 800, color = colors.act,
        modifier = with(rowScope) { Modifier.weight(1f) }, align = TextAlign.End, singleLine = true
    )
}
