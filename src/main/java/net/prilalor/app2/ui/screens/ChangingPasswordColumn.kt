/*
 * Draws a full-width column, centred horizontally, that stacks a spinner over a bold centred
 * heading and a centred muted note that the router's Wi-Fi restarts for about ten seconds. The
 * class keeps no state of its own. It only reads its colors and the Vm's text lookups, and is
 * called like a composable function through operator invoke.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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

// Card content with a spinner while the password change is in progress.
class ChangingPasswordColumn(private val colors: SnColors, private val vm: Vm) {
    @Composable
    operator fun invoke() {
        // spacedBy puts the 14 dp gap only between children, never before the first or after the
        // last.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spinner arc is drawn in colors.act over a colors.bar track, at 34 dp with a 3.5
            // dp stroke.
            Spinner(size = 34.dp, color = colors.act, track = colors.bar, stroke = 3.5.dp)
            Tx(
                vm.tr(T("Changing the password…", "بغيّر الباسورد…")),
                fontSize = 18.sp, weight = 800, align = TextAlign.Center
            )
            Mut(
                vm.tr(T(
                    "The router is restarting its Wi-Fi (about 10 seconds)",
                    "الراوتر بيعيد تشغيل الواي فاي (حوالي 10 ثواني)"
                )),
                align = TextAlign.Center
            )
        }
    }
}
