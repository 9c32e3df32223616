/*
 * Renders a single bold question asking which number the transfer will come from.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.Composable
import net.prilalor.app2.Vm
import net.prilalor.app2.T
import net.prilalor.app2.ui.Tx

internal class WhichNumberTitle(
    private val vm: Vm,
) {
    @Composable
    operator fun invoke() {
        Tx(vm.tr(T("Which number will you send from?", "هتحوّل من أنهي رقم؟")), weight = 700)
    }
}
