/*
 * Moves a horizontal position to a target in one eased animation that ends quietly if it is
 * cancelled.
 */
package net.prilalor.app2.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import java.util.concurrent.CancellationException

// Coroutina di volo orizzontale
internal suspend fun assistantFabFlyAcross(x: Animatable<Float, AnimationVector1D>, nx: Float) {
    try {
        // If this animation is cancelled, for example by a later animateTo or snapTo on x, x stays
        // wherever it stopped.
        x.animateTo(nx, tween(2600, easing = FastOutSlowInEasing))
    } catch (e: CancellationException) {
        // Ignorato
    }
}
