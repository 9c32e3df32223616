/*
 * Paints a badge centred in the canvas and sized by its shorter side: a green radial glow that
 * fades to transparent at the edge, a thin translucent white ring at 66% of the radius, and eight
 * rounded rays outside that ring.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

import net.prilalor.app2.ui.Brand

val DoneScreenCanvasDrawer: DrawScope.() -> Unit = {
    val c = Offset(size.width / 2f, size.height / 2f)
    val r = size.minDimension / 2f
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(Color(0x5534D399), Color(0x0034D399)),
            center = c, radius = r
        ), radius = r, center = c
    )
    drawCircle(
        color = Color.White.copy(alpha = 0.18f),
        radius = r * 0.66f, center = c,
        style = Stroke(width = 2.dp.toPx())
    )
    // eight short rays around the ring, alternating colours
    for (i in 0 until 8) {
        // Converts degrees to radians and starts 22° off the axes, so i = 1 gives 67°, about 1.169
        // rad.
        val ang = (i * 45f + 22f) * 0.017453292f
        val col = if (i % 2 == 0) Brand.gold1 else Color(0xFF7CC8FF)
        // Each ray runs from 78% to 93% of the radius, so it stays outside the ring and inside the
        // glow.
        drawLine(
            color = col,
            start = Offset(c.x + cos(ang) * r * 0.78f, c.y + sin(ang) * r * 0.78f),
            end = Offset(c.x + cos(ang) * r * 0.93f, c.y + sin(ang) * r * 0.93f),
            strokeWidth = 5.dp.toPx(), cap = StrokeCap.Round
        )
    }
}
