/*
 * Holds the theme's colours and a dark flag; the getters below derive a gradient brush and extra
 * colours from those values anew on each read.
 */
package net.prilalor.app2.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Color palette of the app theme. */
data class SnColors(
    val bg: Color,
    val card: Color,
    val ink: Color,
    val mut: Color,
    val line: Color,
    val track: Color,
    val field: Color,
    val chip: Color,
    val ok: Color,   val okbg: Color,
    val wn: Color,   val wnbg: Color,
    val er: Color,   val erbg: Color,
    val toast: Color,
    val gauge: Color,
    val ac: Color,
    val act: Color,
    val soft: Color,
    val deep: Color,
    val deep2: Color,
    val ring: Color,
    val bar: Color,
    val dark: Boolean,
) {
    /**
     * Builds a new linear gradient from deep to deep2 on every access rather than caching one.
     */
    val deepBrush: Brush get() = Brush.linearGradient(listOf(deep, deep2))

    // Derived colours the screens read.
    val mu2 get() = mut.copy(alpha = .8f)
    /**
     * Always white, whatever the palette or dark flag holds.
     */
    val onaccent get() = Color.White
}
