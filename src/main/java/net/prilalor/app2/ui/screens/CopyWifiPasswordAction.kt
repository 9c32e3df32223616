/*
 * Builds a click handler that, when invoked, passes the view model's current wfNewPass to vm.copy.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

private fun CopyWifiPasswordAction(vm: Vm): () -> Unit {
    return { vm.copy(vm.wfNewPass) }
}
