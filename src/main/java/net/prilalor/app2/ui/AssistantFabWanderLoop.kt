/*
 * After a 4 s start delay and then every 4.5 s, if no touch has been recorded for at least 15 s,
 * moves to a random point: x animates in a launched child coroutine while y animates in this one,
 * both over 2600 ms.
 */
package net.prilalor.app2.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import java.util.Random
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Loop di vagabondaggio: volo verticale + volo orizzontale in parallelo
internal suspend fun CoroutineScope.assistantFabWanderLoop(
    y: Animatable<Float, AnimationVector1D>,
    minY: Float,
    maxY: Float,
    x: Animatable<Float, AnimationVector1D>,
    leftX: Float,
    rightX: Float,
    lastTouch: MutableState<Long>
) {
    val rnd = Random()
    delay(4000)
    while (true) {
        delay(4500)
        // lastTouch is compared as a System.currentTimeMillis value.
        if (System.currentTimeMillis() - lastTouch.value >= 15_000) {
            // 1. The NEW target X coordinate
            val nx = leftX + (rightX - leftX) * rnd.nextFloat()
            
            // 2. The target Y, between 35% and 100% of the vertical range
            val zoneFraction = rnd.nextFloat() * 0.65f + 0.35f
            // For example, minY 100, maxY 1100 and fraction 0.5 give ny 600, and ny never falls
            // below minY + 350.
            val ny = minY + (maxY - minY) * zoneFraction
            
            try {
                launch { assistantFabFlyAcross(x, nx) }
                y.animateTo(ny, tween(2600, easing = FastOutSlowInEasing))
            } catch (e: CancellationException) {
                // A y animation interrupted from outside, for example by a snap, is skipped; only
                // cancellation of the loop itself propagates.
                if (!isActive) throw e
            }
        }
    }
}
