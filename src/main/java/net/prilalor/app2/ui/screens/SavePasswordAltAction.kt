/*
 * Does the same as SavePasswordAction: each call just runs vm.savePw.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

class SavePasswordAltAction(private val vm: Vm) : () -> Unit {
    override operator fun invoke() {
        vm.savePw()
    }
}
