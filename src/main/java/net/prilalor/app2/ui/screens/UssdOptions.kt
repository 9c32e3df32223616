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

/**
 * FlowRow is marked ExperimentalLayoutApi, so the opt-in is required.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.UssdOptions(vm: Vm, code: String) {
    Tx(
        vm.tr(T(
            "Vodafone Cash — copy or dial this code",
            "فودافون كاش — انسخ الكود ده أو اطلبه على طول",
        )),
        fontWeight = 700,
    )
    Ussd(code)
    // The actions wrap onto a new line when they don't fit, with 8dp gaps both ways.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Cp(
            icon = "M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a1 1 0 0 1-1 1A15 15 0 0 1 4 5a1 1 0 0 1 1-1z",
            label = vm.tr(L.dialNow),
            onClick = { if (code.isNotEmpty()) { vm.payWatchNow(); vm.dial(code) } },
        )
        Cp(
            icon = "M9 9h10v12H9zM5 15V3h10",
            label = vm.tr(L.copyCode),
            onClick = { vm.copy(code) },
        )
    }
}
