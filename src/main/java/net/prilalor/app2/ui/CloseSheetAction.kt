package net.prilalor.app2.ui

import net.prilalor.app2.Vm

// Closes the currently open sheet.
private class CloseSheetAction(private val vm: Vm) : () -> Unit {
    /**
     * Each call closes whichever sheet the view model has open at that moment.
     */
    override fun invoke() {
        vm.closeSheet()
    }
}
