/*
 * Passes the typed text and true to vm.addMacByHand, and clears the field only when that call
 * succeeds.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState
import net.prilalor.app2.Vm

internal class WhoJoinsAddWhite(
    private val vm: Vm,
    private val raw: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        if (vm.addMacByHand(raw.value, true)) raw.value = ""
    }
}
