/*
 * Draws the payment status row: a heading on the left and a rounded status pill on the right. The
 * heading takes weight 1f inside the row scope, so it pushes the pill to the row's end. The pill's
 * content comes from PayStageDetails, which picks a spinner or a dot from the stage and reads its
 * label from the first item of the triple.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.H2
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx

internal class PayStatusRow(
    val vm: Vm,
    val pbg: Color,
    val stage: String,
    val c: SnColors,
    val pst: Triple<T, Pair<Color, Color>, T?>,
    val pfg: Color,
) {
    @Composable
    operator fun RowScope.invoke() {
                H2(vm.tr(L.payStatus), Modifier.weight(1f))
                // Clip comes before background so the pbg fill takes the rounded shape, and
                // padding after background keeps the content inside the colored area.
                HRow(
                    Modifier.clip(RoundedCornerShape(10.dp)).background(pbg).padding(horizontal = 12.dp, vertical = 6.dp),
                    8.dp
                ) {
                    PayStageDetails(stage, c, vm, pst, pfg)
                }
    }
}

/** The status pill's inside: a spinner while the payment is on its way, else a dot; then the label. */
@Composable
internal fun PayStageDetails(stage: String, c: SnColors, vm: Vm, pst: Triple<T, Pair<Color, Color>, T?>, pfg: Color) {
    // Only the exact stage strings "wait" and "creating" show the spinner; any other value,
    // including an unknown or empty one, gets the static dot.
    if (stage == "wait" || stage == "creating") Spinner(14.dp, pfg, c.line, 2.dp)
    else Box(Modifier.size(8.dp).clip(CircleShape).background(pfg))
    // Only pst.first is read here; it is translated through vm.tr and kept to one line.
    Tx(vm.tr(pst.first), 13.sp, 700, pfg, maxLines = 1)
}
