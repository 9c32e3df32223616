package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState
import net.prilalor.app2.Vm

internal class WhoJoinsAddBlack(
    private val vm: Vm,
    private val raw: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Same as the white-list add but passes false (black list), and keeps the text on failure.
        if (vm.addMacByHand(raw.value, false)) raw.value = ""
    }
}
