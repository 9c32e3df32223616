/*
 * Shows the error state as a centered stack: an icon tile, the text held in vm.dvErr and a primary
 * retry button that calls loadDevices.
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
import kotlinx.coroutines.launch
import net.prilalor.app2.L
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

@Composable
private fun ColumnScope.ErrorContent(c: SnColors, vm: Vm) {
    // fillMaxWidth lets CenterHorizontally center the children across the full width, with 10.dp
    // between them.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Tile(Ic.wifi, 56.dp, 18.dp, c.erbg, c.er, 28.dp)
        Tx(vm.dvErr, weight = 600, align = TextAlign.Center)
        // loadDevices runs in a coroutine launched on vm.scope, so the click handler returns
        // without waiting for it.
        Btn(vm.tr(L.retry), { vm.scope.launch { vm.loadDevices() } }, primary = true, height = 46.dp, fontSize = 15.sp)
    }
}
