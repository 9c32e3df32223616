/*
 * Clears wfNotOurs first, then reloads Wi-Fi data in a coroutine launched on vm.scope.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

class RestartWifiAction(private val vm: Vm) : () -> Unit {
    override operator fun invoke() {
        vm.wfNotOurs = false
        vm.scope.launchSafe {
            vm.loadWifi()
        }
    }
}
