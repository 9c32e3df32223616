/*
 * Adapts vm.logout() into a no-argument callback object that UI code can invoke.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

class ProfileLogoutAction(private val vm: Vm) : () -> Unit {
  override fun invoke() = vm.logout()
}
