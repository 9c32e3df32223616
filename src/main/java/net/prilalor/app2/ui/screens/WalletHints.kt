/*
 * Composable section with a bold heading for paying from any wallet app. Below it is a 13sp line
 * telling the user to transfer the amount to the number shown above.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Tx

@Composable
internal fun ColumnScope.WalletHints(vm: Vm) {
    Tx(
        vm.tr(T("From any wallet app", "من أي محفظة (أبلكيشن)")),
        weight = 700,
    )
    Tx(
        vm.tr(T(
            "Transfer the amount to the number above.",
            "حوّل المبلغ على الرقم اللي فوق.",
        )),
        fontSize = 13.sp,
    )
}
