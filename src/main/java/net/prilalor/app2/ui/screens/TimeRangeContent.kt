/*
 * Lays out two Step controls in a row, the first bound to begin and the second to end. Each writes
 * its new value straight into its MutableIntState, so whoever owns those states sees the edit.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import net.prilalor.app2.T
import net.prilalor.app2.Vm

/** From / Until steppers side-by-side. */
internal class TimeRangeContent(
    private val vm: Vm,
    private val begin: MutableIntState,
    private val end: MutableIntState,
) {
    @Composable
    operator fun RowScope.invoke() {
        val from = vm.tr(T("From", "من"))
        Step(from, begin.intValue, { begin.intValue = it })
        val until = vm.tr(T("Until", "لحد"))
        Step(until, end.intValue, { end.intValue = it })
    }
}
