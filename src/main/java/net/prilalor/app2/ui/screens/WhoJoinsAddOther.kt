package net.prilalor.app2.ui.screens

import androidx.compose.runtime.MutableState
import net.prilalor.app2.Vm

internal class WhoJoinsAddOther(
    private val vm: Vm,
    private val rawDelegate: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Same as the phone add but passes false, and keeps the text on failure.
        if (vm.addMacByHand(rawDelegate.value, false)) rawDelegate.value = ""
    }
}
