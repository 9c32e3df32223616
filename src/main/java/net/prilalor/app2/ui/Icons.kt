/*
 * Draws icons from path-data strings by parsing each string into a Compose path and stroking it on
 * a canvas scaled from a 24-unit grid. DuoIco stacks two such icons in one Box at the same size,
 * so their coordinates line up.
 */
package net.prilalor.app2.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun Ico(
    d: String,
    size: Dp = 22.dp,
    color: Color = LocalC.current.ink,
    stroke: Float = 1.8f,
    modifier: Modifier = Modifier,
    tint: Color = color
) {
    // parse once per path string
    val p = remember(d) { PathParser().parsePathString(d).toPath() }
    Canvas(modifier.size(size)) {
        // path coords are 24-unit; scale to canvas
        val s = this.size.minDimension / 24f
        withTransform({ scale(s, s, pivot = Offset.Zero) }) {
            // The stroke is drawn inside the scale, so its width is in path units: 1.8 on a 44px
            // canvas is about 3.3px. Drawing uses tint, which only equals color when no tint is
            // passed.
            drawPath(p, tint, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

// Duotone: stacked blue body + gold trim/detail.
@Composable
fun DuoIco(
    p: Pair<String, String>,
    size: Dp,
    blue: Color,
    gold: Color,
    stroke: Float = 2.1f
) {
    Box {
        Ico(p.first, size = size, color = blue, stroke = stroke)
        // An empty second string skips the gold layer. When drawn, it is the later Box child and
        // so sits on top, with a stroke 0.3 wider than the blue one.
        if (p.second.isNotEmpty()) Ico(p.second, size = size, color = gold, stroke = stroke + 0.3f)
    }
}
