package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

/**
 * Click handler that only routes to the "support" screen via vm.go.
 */
internal class OpenSupportAction(private val vm: Vm) : () -> Unit {
    override fun invoke() { vm.go("support") }
}
