/*
 * Draw callback that paints a three-stop vertical gradient built from Ref colours and then draws
 * the content on top.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import net.prilalor.app2.ui.Ref

private object NavyGlossDraw : (ContentDrawScope) -> Unit {
    /**
     * No size is passed to drawRect, so the tint fills the whole scope, matching the gradient's
     * full-height endY.
     */
    override fun invoke(scope: ContentDrawScope) {
        // Tint is painted underneath the content.
        scope.drawRect(
            Brush.verticalGradient(
                listOf(Ref.navyGloss.copy(alpha = .55f), Color.Transparent, Ref.navy3.copy(alpha = .35f)),
                startY = 0f, endY = scope.size.height,
            ),
        )
        scope.drawContent()
    }
}
