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
    // This only reads show; nothing here is clickable, so the caller must flip the state. The icon
    // paths match those in WifiChangedCard.
    Ico(if (show.value) "M3 3l18 18M10.6 5.6A10.6 10.6 0 0 1 12 5.5c6 0 9.5 6.5 9.5 6.5a17 17 0 0 1-3.2 3.9M6.4 6.9C3.9 8.6 2.5 12 2.5 12s3.5 6.5 9.5 6.5c1.6 0 3-.4 4.3-1M9.9 9.9a3 3 0 0 0 4.2 4.2" else "M2.5 12s3.5-6.5 9.5-6.5 9.5 6.5 9.5 6.5-3.5 6.5-9.5 6.5S2.5 12 2.5 12zM12 15a3 3 0 1 0 0-6 3 3 0 0 0 0 6z", 20.dp, c.act)
    Tx(vm.tr(if (show.value) T("Hide the password", "إخفاء الباسورد") else T("Show the password", "إظهار الباسورد")), fontSize = 14.sp, fontWeight = 700, color = c.act)
}
