/*
 * Works as a callback that writes one fixed method string into vm.payMethod each time it is
 * invoked.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class SetPayMethodAction(private val vm: Vm, private val method: String) : () -> Unit {
    override fun invoke() {
        vm.payMethod = method
    }
}
