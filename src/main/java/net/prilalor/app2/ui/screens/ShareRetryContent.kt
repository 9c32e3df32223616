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
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/**
 * Share card content when sharing is not available: a Wi-Fi tile, the "This works from your home
 * Wi-Fi" title, a paragraph telling the user to join their home Wi-Fi and try again, and a
 * "Try again" button that reloads the share data.
 */
@Composable
fun ColumnScope.ShareRetryContent(c: SnColors, vm: Vm) {
    // The column only centers each child as a whole. The texts also use TextAlign.Center so that
    // their wrapped lines are centered too.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Tile(
            path = Ic.wifi,
            size = 56.dp,
            radius = 18.dp,
            bg = c.chip,
            fg = c.mut,
            iconSize = 28.dp,
        )
        Tx(
            text = vm.tr(T("This works from your home Wi-Fi", "دي بتشتغل وإنت على واي فاي البيت")),
            fontSize = 16.sp,
            weight = 700,
            align = TextAlign.Center,
        )
        Sm(
            text = vm.tr(
                T(
                    "Connect your phone to your home Wi-Fi and try again.",
                    "وصّل موبايلك بواي فاي البيت وجرّب تاني.",
                ),
            ),
            align = TextAlign.Center,
        )
        Btn(
            text = vm.tr(T("Try again", "جرّب تاني")),
            onClick = { vm.scope.launch { vm.loadShare() } },
            iconRight = true,
            height = 46.dp,
            fontSize = 15.sp,
        )
    }
}
