/*
 * Composable section for paying by Etisalat Cash, placed inside a Column: a bold heading naming
 * the code *777*1#, a 13sp line listing the steps after dialing, and a wrapping row holding one Cp
 * with the call icon. Each label is an English and Arabic pair resolved through vm.tr.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Cp
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.EtisalatOptions(vm: Vm) {
    Tx(
        vm.tr(T("Etisalat Cash — dial *777*1#", "اتصالات كاش — اطلب *777*1#")),
        weight = 700,
    )
    Tx(
        vm.tr(T(
            "Then: your PIN → our number → the amount → confirm.",
            "وبعدها: الرقم السري ← رقمنا ← المبلغ ← أكّد.",
        )),
        fontSize = 13.sp,
    )
    // Items that wrap keep 8dp between them, both across and down.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Cp(
            icon = Ic.call,
            label = vm.tr(L.dialNow),
            onClick = { vm.payWatchNow(); vm.dial("*777*1#") },
        )
    }
}
