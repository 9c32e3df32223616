/*
 * Suspends until progress reaches 1 over 550 ms, starting from its current value; an easing
 * control point of 1.4 makes it overshoot before settling.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

suspend fun animateProgress(progress: Animatable<Float, AnimationVector1D>) {
    progress.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 550,
            easing = CubicBezierEasing(0.2f, 1.4f, 0.4f, 1f)
        )
    )
}
