/*
 * Turns vm.restoreGo into a plain () -> Unit callback for callers.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

class RestoreGoAction(private val vm: Vm) : () -> Unit {

    override fun invoke() {
        vm.restoreGo()
    }
}
