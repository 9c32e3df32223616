/*
 * Draws the label row for the other-number choice inside a RowScope; the caller supplies the other
 * flag, and this content only reads it.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.Vm
import net.prilalor.app2.T
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

internal class FromAnotherOptionContent(
    private val other: Boolean,
    private val colors: SnColors,
    private val vm: Vm,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Checkmark when paying from another number
        if (other) Ico(Ic.check, 18.dp, colors.act, 2.4f)
        // The label is drawn in both states, so only the checkmark changes when the flag flips.
        Tx(vm.tr(T("From another number", "من رقم تاني")), 13.sp, 700, colors.mut)
    }
}
