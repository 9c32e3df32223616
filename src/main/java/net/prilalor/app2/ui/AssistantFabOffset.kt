/*
 * Builds a whole-pixel offset from a base position plus a vertical bob, ignoring density.
 */
package net.prilalor.app2.ui

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class AssistantFabOffset(
    private val bx: Float,
    private val by: Float,
    private val bobPx: Float,
) : (Density) -> IntOffset {
    /**
     * The bob is added before rounding, so by 10.4 plus bob 0.3 gives 11, not 10.
     */
    override fun invoke(density: Density) = IntOffset(bx.roundToInt(), (by + bobPx).roundToInt())
}
