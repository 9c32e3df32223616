/*
 * Callable that calls vm.go with "package" each time it runs.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

private class GoPackage(private val vm: Vm) : () -> Unit {
    override fun invoke() {
        vm.go("package")
    }
}
