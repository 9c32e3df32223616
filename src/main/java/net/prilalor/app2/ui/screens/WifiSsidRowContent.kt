/*
 * Fills a caller's row with the English/Arabic "Network" caption, passed through vm.tr, followed
 * by the given SSID.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx

@Composable
private fun WifiSsidRowContent(
    vm: Vm,
    ssid: String,
    rowScope: RowScope
) {
    Sm(vm.tr(T("Network", "اسم الشبكة")))
    // with(rowScope) exposes Modifier.weight. Weight 1f gives the SSID the leftover width,
    // end-aligned on a single line.
    Tx(ssid, 16.sp, weight = 700, modifier = with(rowScope) { Modifier.weight(1f) }, align = TextAlign.End, singleLine = true)
}
