/*
 * Calls vm.saveGuest(false); its button is shown only while vm.gsOn is true.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm
import net.prilalor.app2.saveGuest

internal class TurnOffGuestClick(private val vm: Vm) : () -> Unit {
    override fun invoke() {
        vm.saveGuest(false)
    }
}
