/*
 * Stores each edit of the guest password and clears any shown error.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class OnGuestPassChange(private val vm: Vm) : (String) -> Unit {
    override fun invoke(pass: String) {
        vm.gsPass = pass
        vm.gsErr = ""
    }
}
