/*
 * Composable that passes an English and Arabic "Done? Press here" pair through vm.tr to Tx at
 * weight 700.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.Composable

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Tx

@Composable
private fun DoneHint(vm: Vm) {
    Tx(
        vm.tr(T("Done? Press here", "حوّلت؟ دوس هنا")),
        weight = 700,
    )
}
