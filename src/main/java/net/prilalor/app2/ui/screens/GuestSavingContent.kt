/*
 * Draws a centered waiting view with a spinner, a heading and a note that the router restarts its
 * Wi-Fi for about ten seconds. Nothing here takes input, and vm is read only to pick the text.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx

@Composable
internal fun ColumnScope.GuestSaving(colors: SnColors, vm: Vm) {
    // spacedBy(14.dp) puts a fixed gap between the three children, and they are centered across
    // the full width.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Spinner(34.dp, colors.act, colors.bar, 3.5.dp)
        Tx(
            vm.tr(T("Saving…", "بحفظ…")),
            18.sp,
            800,
            align = TextAlign.Center
        )
        // The ten-second figure is fixed text and is not tied to any timer in this view.
        Mut(
            vm.tr(T("The router is restarting its Wi-Fi (about 10 seconds)", "الراوتر بيعيد تشغيل الواي فاي (حوالي 10 ثواني)")),
            align = TextAlign.Center
        )
    }
}
