/*
 * Handles dragging of a floating button: each drag step moves a clamped target point and springs
 * both axes toward it, and release flings the button on a softer spring. The release also saves
 * its position as a fraction of the allowed bounds. The shared `lastTouch` timestamp and
 * `dragging` flag are updated as the gesture starts, moves and ends.
 */
package net.prilalor.app2.ui

import android.content.SharedPreferences
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The drag-loop body of AssistantFab: moves the button while dragging, flings it on release
 * and stores its position relative to the allowed bounds.
 */
class FabDragLoop(
    private val x: Animatable<Float, AnimationVector1D>,
    private val y: Animatable<Float, AnimationVector1D>,
    private val lastTouch: MutableState<Long>,
    private val dragging: MutableState<Boolean>,
    private val leftX: Float,
    private val rightX: Float,
    private val minY: Float,
    private val maxY: Float,
    private val scope: CoroutineScope,
    private val prefs: SharedPreferences
) {
    /**
     * Suspends inside `detectDragGestures`, which keeps handling gestures until the pointer input
     * scope is cancelled.
     */
    suspend operator fun invoke(pointerScope: PointerInputScope) {
        val vt = VelocityTracker()
        // The target point is kept apart from the animated values and seeded at drag start, so
        // each step adds to where the finger is rather than to where the lagging animation has
        // reached.
        var tx = 0f
        var ty = 0f
        // A stiff, lightly damped spring, so the button closely chases the finger with little
        // overshoot.
        val chase = spring<Float>(dampingRatio = 0.82f, stiffness = 1100f)
        pointerScope.detectDragGestures(
            onDragStart = {
                dragging.value = true
                lastTouch.value = System.currentTimeMillis()
                vt.resetTracking()
                tx = x.value
                ty = y.value
            },
            onDragEnd = {
                lastTouch.value = System.currentTimeMillis()
                dragging.value = false
                val v = vt.calculateVelocity()
                // Project the release point a little along the fling velocity
                val projectedX = (tx + v.x * 0.12f).coerceIn(leftX, rightX)
                val projectedY = (ty + v.y * 0.12f).coerceIn(minY, maxY)
                val releaseSpring = spring<Float>(dampingRatio = 0.72f, stiffness = 260f)
                scope.launch {
                    // The release target is projected 0.12 seconds along the fling, then clamped:
                    // tx=100 with v.x=1000 px/s gives 220. The measured velocity is passed on so
                    // the motion continues smoothly.
                    x.animateTo(projectedX, releaseSpring, initialVelocity = v.x)
                }
                scope.launch {
                    // A separate coroutine lets both axes animate at once. The saved fraction for
                    // leftX=0, rightX=500 and projectedX=220 is 0.44. `coerceAtLeast(1f)` keeps
                    // the divisor nonzero when the bounds collapse.
                    y.animateTo(projectedY, releaseSpring, initialVelocity = v.y)
                }
                prefs.edit()
                    .putFloat("fab_x", ((projectedX - leftX) / (rightX - leftX).coerceAtLeast(1f)).coerceIn(0f, 1f))
                    .putFloat("fab_y", ((projectedY - minY) / (maxY - minY).coerceAtLeast(1f)).coerceIn(0f, 1f))
                    .apply()
            },
            onDragCancel = {
                dragging.value = false
            },
            onDrag = { change, dragAmount ->
                change.consume()
                lastTouch.value = System.currentTimeMillis()
                vt.addPosition(change.uptimeMillis, change.position)
                tx = (tx + dragAmount.x).coerceIn(leftX, rightX)
                ty = (ty + dragAmount.y).coerceIn(minY, maxY)
                scope.launch { x.animateTo(tx, chase) }
                scope.launch { y.animateTo(ty, chase) }
            }
        )
    }
}
