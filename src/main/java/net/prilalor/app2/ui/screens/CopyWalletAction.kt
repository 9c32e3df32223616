/*
 * Captures one wallet string and passes it to copy when invoked.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

internal class CopyWalletAction(
    private val vm: Vm,
    private val wallet: String,
) : () -> Unit {
    override fun invoke() = vm.copy(wallet)
}
