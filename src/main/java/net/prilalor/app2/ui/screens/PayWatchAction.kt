/*
 * Adapts vm.payWatchNow into a () -> Unit object for use as a callback.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class PayWatchAction(private val vm: Vm) : () -> Unit {
    override fun invoke() = vm.payWatchNow()
}
