package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

/**
 * Change handler of the name field in [WifiNameScreen].
 */
internal class WifiNameFieldChange(
    private val vm: Vm,
) : (String) -> Unit {
    override fun invoke(ssid: String) {
                                    vm.nmSsid = ssid
                                    // Any edit clears the earlier error, so a stale message never
                                    // stays under corrected input.
                                    vm.nmErr = ""
                                }

}
