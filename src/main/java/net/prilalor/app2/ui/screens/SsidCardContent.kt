/*
 * Lays out a row with 12 dp gaps holding a tile and a text column, which shows a caption above the
 * network name.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

// Card content: Wi-Fi icon tile next to the network name.
class SsidCardContent(private val vm: Vm, private val ssid: String) {
    @Composable
    operator fun invoke() {
        HRow(gap = 12.dp) {
            Tile(Ic.wifi)
            // weight(1f) gives this column all the width left after the tile, so a long name
            // cannot push the tile out.
            Column(modifier = Modifier.weight(1f)) {
                Sm(vm.tr(T("Your Wi-Fi network", "شبكة الواي فاي بتاعتك")))
                // An empty ssid shows an ellipsis instead of a blank line, and softWrap lets long
                // names break across lines.
                Tx(if (ssid.isEmpty()) "…" else ssid, fontSize = 17.sp, weight = 800, softWrap = true)
            }
        }
    }
}
