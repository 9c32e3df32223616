/*
 * Stores each edit of the guest network name and clears gsErr.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class OnGuestSsidChange(private val vm: Vm) : (String) -> Unit {
    override fun invoke(ssid: String) {
        vm.gsSsid = ssid
        vm.gsErr = ""
    }
}
