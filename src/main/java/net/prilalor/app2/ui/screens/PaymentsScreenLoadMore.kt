/*
 * Raises vm.txN by 20 on each call, as a no-argument callback.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

// Shows 20 more transactions.
private class PaymentsScreenLoadMore(
    private val vm: Vm,
) : () -> Unit {

    override fun invoke() {
        vm.txN += 20
    }
}
