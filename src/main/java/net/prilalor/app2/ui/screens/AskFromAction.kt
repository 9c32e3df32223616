/*
 * Packages the askFrom call as a () -> Unit callback object.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class AskFromAction(
    private val vm: Vm,
) : () -> Unit {
    override fun invoke() = vm.askFrom()
}
