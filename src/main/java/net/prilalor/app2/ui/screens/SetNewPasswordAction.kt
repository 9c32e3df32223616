/*
 * On every edit, stores the new-password text in vm.pwNew and blanks pwErr.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

class SetNewPasswordAction(private val vm: Vm) : (String) -> Unit {
    override operator fun invoke(pass: String) {
        vm.pwNew = pass
        vm.pwErr = ""
    }
}
