/*
 * Composable row content that passes the wallet string to Tx at 26sp, weight 700, color c.act with
 * mono set. A Cp with the copy icon follows and passes the same string to vm.copy.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import net.prilalor.app2.L
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Cp
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

@Composable
internal fun RowScope.WalletRowContent(wallet: String, c: SnColors, vm: Vm) {
    Tx(
        wallet,
        fontSize = 26.sp,
        weight = 700,
        color = c.act,
        modifier = Modifier.weight(1f),
        mono = true,
    )
    Cp(
        icon = Ic.copy,
        label = vm.tr(L.copy),
        onClick = { vm.copy(wallet) },
    )
}
