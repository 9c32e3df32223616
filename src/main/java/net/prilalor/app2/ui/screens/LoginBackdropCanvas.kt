/*
 * Paints the login backdrop onto any DrawScope: four gradient curves across the canvas, then a
 * zigzag of eight points near the bottom joined by lines and marked with dots. Every position is a
 * fraction of the current width and height, so the picture scales with the canvas. Later drawing
 * lands on top of earlier drawing, so the dots are painted last.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import net.prilalor.app2.ui.SnGold
import net.prilalor.app2.ui.SnGoldLight

object LoginBackdropCanvas : (DrawScope) -> Unit {
    /**
     * Strokes one round-capped quadratic curve across the full width; startY and endY fix the two
     * ends and controlY bends the middle.
     */
    private fun swoosh(scope: DrawScope, width: Float, startY: Float, endY: Float, controlY: Float, brush: Brush, strokeWidth: Float) {
        val path = Path().apply {
            // Starting at -10% and ending at 110% of width puts the rounded caps off-canvas; for
            // width 1000 the path runs from x=-100 through a control point at x=450 to x=1100.
            moveTo(-width * 0.1f, startY)
            quadraticBezierTo(width * 0.45f, controlY, width * 1.1f, endY)
        }
        scope.drawPath(path, brush, style = Stroke(width = strokeWidth, cap = StrokeCap.Round))
    }

    override fun invoke(canvas: DrawScope) {
        canvas.apply {
            val width = size.width
            val height = size.height
            // Upper band rises from 20% to 2% of height while the control at 28% makes it sag
            // first; its second gradient stop has zero alpha, so it fades out to the right.
            swoosh(
                this,
                width,
                height * 0.20f,
                height * 0.02f,
                height * 0.28f,
                Brush.horizontalGradient(
                    listOf(
                        Color(0x5585C8FF.toInt()),
                        Color(0x0085C8FF.toInt())
                    )
                ),
                26.dp.toPx()
            )
            // Gold line: the control Y equals the end Y at 36%, so the curve flattens toward its
            // right end; alpha drops from 0.9 to 0 left to right.
            swoosh(
                this,
                width,
                height * 0.47f,
                height * 0.36f,
                height * 0.36f,
                Brush.horizontalGradient(
                    listOf(
                        SnGold.copy(alpha = 0.9f),
                        SnGoldLight.copy(alpha = 0f)
                    )
                ),
                7.dp.toPx()
            )
            // Wider band whose ends sit 5% of height below the gold line's ends, using the same
            // fade-out pattern.
            swoosh(
                this,
                width,
                height * 0.52f,
                height * 0.41f,
                height * 0.42f,
                Brush.horizontalGradient(
                    listOf(
                        Color(0x6685C8FF.toInt()),
                        Color(0x0085C8FF.toInt())
                    )
                ),
                12.dp.toPx()
            )
            // Bottom line fades in rather than out: three stops run from zero alpha through 0.85
            // to plain SnGoldLight.
            swoosh(
                this,
                width,
                height * 0.93f,
                height * 0.86f,
                height * 0.80f,
                Brush.horizontalGradient(
                    listOf(
                        SnGold.copy(alpha = 0f),
                        SnGold.copy(alpha = 0.85f),
                        SnGoldLight
                    )
                ),
                6.dp.toPx()
            )
            // Pairs are (x, y) fractions; on a 1000 by 2000 canvas the first point lands at (50,
            // 1940).
            val points = listOf(
                0.05f to 0.97f,
                0.16f to 0.91f,
                0.30f to 0.96f,
                0.45f to 0.90f,
                0.60f to 0.95f,
                0.74f to 0.89f,
                0.88f to 0.94f,
                0.97f to 0.88f
            ).map { (px, py) ->
                Offset(px * width, py * height)
            }
            // Joins neighbours into the zigzag: 8 points give 7 segments.
            for (i in 0 until points.size - 1) {
                drawLine(
                    Color.White.copy(alpha = 0.22f),
                    points[i],
                    points[i + 1],
                    strokeWidth = 1.dp.toPx()
                )
            }
            // Fainter chords skip one point: 0 until 6 step 2 yields 0, 2 and 4, reaching 2, 4 and
            // 6, so point 7 gets no chord.
            for (i in 0 until points.size - 2 step 2) {
                drawLine(
                    Color.White.copy(alpha = 0.12f),
                    points[i],
                    points[i + 2],
                    strokeWidth = 1.dp.toPx()
                )
            }
            // Dots are drawn after both line passes, so they cover the line ends.
            for (point in points) {
                drawCircle(Color.White.copy(alpha = 0.75f), radius = 3.dp.toPx(), center = point)
            }
        }
    }
}
