/*
 * Draws the show/hide password control as an eye icon and a bold label, both in the action color.
 * While show.value is true it uses the crossed-out eye with the "Hide" text, and otherwise the
 * open eye with the "Show" text.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx

/** Row content of the show/hide password toggle; [show] holds whether the password is visible. */
@Composable
internal fun RowScope.ShowPasswordToggle(c: SnColors, vm: Vm, show: MutableState<Boolean>) {
    // This only reads show.value and never writes it, so any toggling has to happen outside this
    // function.
    Ico(if (show.value) IC_EYE_OFF else IC_EYE, 20.dp, c.act)
    Tx(vm.tr(if (show.value) T("Hide the password", "إخفاء الباسورد") else T("Show the password", "إظهار الباسورد")), fontSize = 14.sp, weight = 700, color = c.act)
}
