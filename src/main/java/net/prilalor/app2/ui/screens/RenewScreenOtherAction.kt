/*
 * Wraps vm.renewOther() as a callback usable wherever a () -> Unit is expected.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

private class RenewScreenOtherAction(private val vm: Vm) : () -> Unit {
    override fun invoke() { vm.renewOther() }
}
