package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

/**
 * Click handler of the save button in [WifiNameScreen].
 */
internal class WifiNameSaveAction(
    private val vm: Vm,
) : () -> Unit {
    override fun invoke() {
        // This handler adds no checks of its own; it only calls vm.saveName.
        vm.saveName()

    }
}
