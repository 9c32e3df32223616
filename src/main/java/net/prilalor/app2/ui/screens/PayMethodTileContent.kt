/*
 * Builds one selectable payment-method tile: a weighted, rounded, bordered column whose tap hands
 * method to SetPayMethodAction. The on flag changes only the border color, while method picks the
 * icon, title and subtitle. The caller passes its RowScope because weight is available only on
 * that scope.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import net.prilalor.app2.Vm
import net.prilalor.app2.T
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic

internal class PayMethodTileContent(
    private val rowScope: RowScope,
    private val shape: RoundedCornerShape,
    private val colors: SnColors,
    private val on: Boolean,
    private val vm: Vm,
    private val method: String,
) {
    @Composable
    operator fun invoke() {
        // The selected method gets the accent border
        val stroke = if (on) colors.act else colors.line
        // with(rowScope) brings weight into reach, so tiles with equal weight share the row width
        // evenly. clip comes before background so the fill follows the rounded shape. tap comes
        // before padding, so the padded area is tappable too.
        val tileMod = with(rowScope) { Modifier.weight(1f) }
            .clip(shape).background(colors.card).border(2.dp, stroke, shape)
            .tap { SetPayMethodAction(vm, method)() }
            .padding(horizontal = 16.dp, vertical = 14.dp)
        Column(tileMod, verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // Any method other than "instapay" gets the wallet icon here and the phone-code
            // subtitle below.
            Tile(if (method == "instapay") Ic.zap else Ic.wallet)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Tx(vm.tr(methodLabels[method]), weight = 600)
                Sm(vm.tr(
                    if (method == "instapay") T("Instant transfer from your bank or app", "تحويل لحظي من البنك أو التطبيق")
                    else T("One code from your phone", "كود واحد من موبايلك")
                ))
            }
        }
    }
}
