/*
 * A no-argument function object that forwards each call to vm.openCal().
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.Vm

private class OpenCalendarAction(private val vm: Vm) : () -> Unit {
    override fun invoke() {
        vm.openCal()
    }
}
