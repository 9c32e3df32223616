/*
 * Draws the connected-state header: an icon tile next to a text column with the connected device
 * count and, when an SSID is present, the network name.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

@Composable
private fun ColumnScope.ConnectedContent(c: SnColors, vm: Vm, count: Int, ssid: String) {
    HRow(gap = 14.dp) {
        Tile(Ic.devices, 54.dp, 18.dp, c.soft, c.act, 28.dp)
        // Weight 1f gives this column all the row width left over after the tile.
        Column(Modifier.weight(1f)) {
            // The English text adds "s" unless count is 1, so 0 gives "0 devices"; when vm.ar is
            // true, the Arabic text is used, and it has no plural handling.
            Tx((if (vm.ar) "متصل دلوقتي: " + count + " جهاز" else "Connected now: " + count + " device" + (if (count == 1) "" else "s")), fontSize = 20.sp, weight = 800)
            // Skipped entirely when ssid is empty.
            if (ssid.isNotEmpty()) Row(verticalAlignment = Alignment.CenterVertically) { Sm(vm.tr(T("Wi-Fi: ", "الواي فاي: "))); Tx(ssid, fontSize = 13.sp, weight = 700, color = c.mut, mono = true) }
        }
    }
}
