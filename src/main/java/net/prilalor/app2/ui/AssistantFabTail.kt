/*
 * Builds a new path on each draw call: a triangle spanning the full width and height, with its
 * apex at the centre of either the top or the bottom edge.
 */
package net.prilalor.app2.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// Draws the white triangular tail of the speech bubble
internal class AssistantFabTail(private val below: Boolean) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val size = scope.size
        val path = Path()
        if (below) {
            // Triangle pointing up
            path.moveTo(0f, size.height)
            path.lineTo(size.width / 2, 0f)
            path.lineTo(size.width, size.height)
        } else {
            // Triangle pointing down
            path.moveTo(0f, 0f)
            path.lineTo(size.width / 2, size.height)
            path.lineTo(size.width, 0f)
        }
        // Closing adds the base edge back to the starting corner before the fill.
        path.close()
        scope.drawPath(path, Color.White)
    }
}
