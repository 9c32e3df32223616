/*
 * Composable section for paying by Vodafone Cash with a code supplied by the caller. It shows a
 * bold heading, passes the code to Ussd, then shows a wrapping row with a dial Cp and a copy Cp.
 * Labels are English and Arabic pairs resolved through vm.tr.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Cp
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.UssdOptions(vm: Vm, code: String) {
    Tx(
        vm.tr(T(
            "Vodafone Cash — copy or dial this code",
            "فودافون كاش — انسخ الكود ده أو اطلبه على طول",
        )),
        weight = 700,
    )
    Ussd(code)
    // Wrapped items keep 8dp spacing in both directions.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Cp(
            icon = Ic.call,
            label = vm.tr(L.dialNow),
            onClick = { if (code.isNotEmpty()) { vm.payWatchNow(); vm.dial(code) } },
        )
        Cp(
            icon = Ic.copy,
            label = vm.tr(L.copyCode),
            onClick = { vm.copy(code) },
        )
    }
}
