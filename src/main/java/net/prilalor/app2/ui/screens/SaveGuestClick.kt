/*
 * Calls vm.saveGuest(true) both for saving changes and for turning on.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm
import net.prilalor.app2.saveGuest

internal class SaveGuestClick(private val vm: Vm) : () -> Unit {
    override fun invoke() {
        vm.saveGuest(true)
    }
}
