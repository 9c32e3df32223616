/*
 * Instantly clamps both animated coordinates into their allowed ranges, which also stops any
 * animation running on them.
 */
package net.prilalor.app2.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// Applies the bounds in both X and Y
internal suspend fun assistantFabSnapToBounds(
    y: Animatable<Float, AnimationVector1D>,
    minY: Float,
    maxY: Float,
    x: Animatable<Float, AnimationVector1D>,
    leftX: Float,
    rightX: Float,
) {
    // coerceIn throws if minY is greater than maxY.
    y.snapTo(y.value.coerceIn(minY, maxY))
    x.snapTo(x.value.coerceIn(leftX, rightX))
}
