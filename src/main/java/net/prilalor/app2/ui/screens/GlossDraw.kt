/*
 * Draw callback that paints the wrapped content, then lays a white-to-transparent vertical
 * gradient over its top half.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private object GlossDraw : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        // Content comes first so the sheen overlays it; for a 200px-tall surface, both gradient
        // and rect span y 0 to 100.
        scope.drawContent()
        // Soft white sheen over the top half of the surface.
        scope.drawRect(
            Brush.verticalGradient(
                listOf(Color.White.copy(alpha = .38f), Color.Transparent),
                startY = 0f, endY = scope.size.height * .5f,
            ),
            size = androidx.compose.ui.geometry.Size(scope.size.width, scope.size.height * .5f),
        )
    }
}
