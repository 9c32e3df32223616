/*
 * Captures mac and blocked as a no-argument callback; each call requests the opposite of that
 * fixed flag.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class ToggleBlock(
    private val vm: Vm,
    private val mac: String,
    private val blocked: Boolean,
) : () -> Unit {
    override fun invoke() {
        vm.setBlocked(mac, !blocked)
    }
}
