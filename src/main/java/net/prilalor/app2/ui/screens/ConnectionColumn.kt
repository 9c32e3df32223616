/*
 * Lays out a centered column for a failed connection: an icon tile, a heading, an error line and a
 * retry button. The error line shows vm.ctErr when it has text and otherwise a default message
 * asking the user to join the home Wi-Fi. The button starts vm.loadControl through vm.scope.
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
import kotlinx.coroutines.launch
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/** Shown when the control data could not be loaded; offers a retry. */
@Composable
fun ConnectionColumn(colors: SnColors, vm: Vm) {
    // spacedBy(10.dp) puts a fixed 10 dp gap between each pair of the four children, which are all
    // centered horizontally.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Tile(
            path = Ic.wifi,
            size = 56.dp, radius = 18.dp, colors.chip, colors.mut,
            iconSize = 28.dp,
        )
        Tx(
            text = vm.tr(
                T("This works from your home Wi-Fi", "دي بتشتغل وإنت على واي فاي البيت")
            ),
            fontSize = 16.sp, weight = 700,
            align = TextAlign.Center,
        )
        // ifEmpty falls back only when ctErr is the empty string; any other value, even plain
        // spaces, is shown as it is.
        val err = vm.ctErr.ifEmpty {
            vm.tr(
                T(
                    "Connect your phone to your home Wi-Fi and try again.",
                    "وصّل موبايلك بواي فاي البيت وجرّب تاني.",
                )
            )
        }
        Sm(
            text = err,
            align = TextAlign.Center,
        )
        Btn(
            text = vm.tr(T("Try again", "جرّب تاني")),
            large = true,
            onClick = { vm.scope.launch { vm.loadControl() } },
            height = 46.dp,
            fontSize = 15.sp,
        )
    }
}
