/*
 * Callable that, like GoPackage, calls vm.go with "package" when invoked.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

private class GoPackageAlt(private val vm: Vm) : () -> Unit {
    override fun invoke() {
        vm.go("package")
    }
}
