/*
 * Launches rescanDevices on the Vm's scope without waiting for it to finish.
 */
package net.prilalor.app2.ui.screens

import kotlinx.coroutines.launch
import net.prilalor.app2.Vm

private fun Vm.rescan() {
    scope.launch { rescanDevices() }
}
