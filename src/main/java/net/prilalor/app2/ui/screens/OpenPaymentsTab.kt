/*
 * Callable that passes "payments" to vm.tabTo each time it runs.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

private class OpenPaymentsTab(private val vm: Vm) : () -> Unit {
    override fun invoke() {
        vm.tabTo("payments")
    }
}
