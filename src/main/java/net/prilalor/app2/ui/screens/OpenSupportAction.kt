/*
 * Zero-argument callback that calls vm.go with the string support.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class OpenSupportAction(private val vm: Vm) : () -> Unit {
    override operator fun invoke() {
        vm.go("support")
    }
}
