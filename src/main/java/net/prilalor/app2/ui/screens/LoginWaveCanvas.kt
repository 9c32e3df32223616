/*
 * Draws one arched gold stroke, 3dp wide with round caps, from the left edge to the right edge at
 * 80% of height. A horizontal gradient makes the stroke transparent at both ends and gold through
 * the middle.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import net.prilalor.app2.ui.SnGold
import net.prilalor.app2.ui.SnGoldLight

object LoginWaveCanvas : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.apply {
            val path = Path().apply {
                moveTo(0f, size.height * 0.8f)
                // The control point sits above the top, at -30% of height, so the arch peaks
                // inside the canvas: for height 100 the midpoint y is 0.25*80 + 0.5*(-30) +
                // 0.25*80 = 25.
                quadraticBezierTo(size.width / 2, -size.height * 0.3f, size.width, size.height * 0.8f)
            }
            drawPath(
                path,
                Brush.horizontalGradient(
                    listOf(
                        SnGold.copy(alpha = 0f),
                        SnGold,
                        SnGoldLight,
                        SnGold.copy(alpha = 0f)
                    )
                ),
                style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round)
            )
        }
    }
}
