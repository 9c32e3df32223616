/*
 * Draws a draggable floating assistant button with a greeting bubble, and passes taps to the view
 * model. The button's pixel position is kept in two Animatables, clamped to bounds taken from the
 * screen size, the bottom reserve and the navigation bar. It is saved to preferences as fractions,
 * so a saved spot maps onto any screen size. An infinite transition drives the bob, tilt, pulse
 * ring, waving hand and orbiting dots, and one timed effect shows the bubble once.
 */
package net.prilalor.app2.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.prilalor.app2.R
import net.prilalor.app2.Vm
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun AssistantFab(vm: Vm, bottomReserve: Dp) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("ui", Context.MODE_PRIVATE) }
    val density = LocalDensity.current
    val navBarPx = WindowInsets.navigationBars.getBottom(density)
    val scope = rememberCoroutineScope()

    BoxWithConstraints(modifier = Modifier.fillMaxSize(), propagateMinConstraints = false) {
        val fabSize = 78.dp
        val fabSizePx = with(density) { fabSize.toPx() }
        val edgePx = with(density) { 8.dp.toPx() }
        val wPx = with(density) { maxWidth.toPx() }
        val hPx = with(density) { maxHeight.toPx() }
        val minTopPx = with(density) { 70.dp.toPx() }
        val bottomReserveTopPx = with(density) { bottomReserve.toPx() }
        // The lowest allowed top leaves room for the reserve, the navigation bar and the button
        // itself. For example, at density 1 with h=800, reserve 100 and nav 48, this gives
        // 800-100-48-78=574. It is never below minTopPx, so the vertical range cannot invert on
        // short screens.
        val maxTopPx = (hPx - bottomReserveTopPx - navBarPx - fabSizePx).coerceAtLeast(minTopPx)
        // Right limit mirrors the left margin: with width 400 at density 1 this is 400-78-8=314.
        val maxLeftPx = wPx - fabSizePx - edgePx

        // Saved position is stored as a fraction of the available range
        val leftAnim = remember {
            // Fraction 0 maps to the left edge, 1 to maxLeftPx; for example c=0.5 with range
            // 8..314 gives 8+0.5*306=161. With no saved value the button starts at the left edge.
            val defLeft = prefs.getFloat("fab_x", 0.0f).let { c -> edgePx + c * (maxLeftPx - edgePx) }
            Animatable(defLeft.coerceIn(edgePx, maxLeftPx))
        }
        val topAnim = remember {
            // Default 0.97 places the button near the bottom of its vertical range.
            val defTop = prefs.getFloat("fab_y", 0.97f).let { c -> minTopPx + c * (maxTopPx - minTopPx) }
            Animatable(defTop.coerceIn(minTopPx, maxTopPx))
        }
        // Set to the drag start time on drag start and cleared to 0 only by onDragCancel; the
        // settle effect below checks it.
        val dragStartTsRef = remember { mutableStateOf(0L) }
        val isDraggingRef = remember { mutableStateOf(false) }

        // Runs again whenever the bounds change, for example after rotation or resize, and jumps
        // the button straight back inside them.
        LaunchedEffect(maxTopPx, maxLeftPx) {
            topAnim.snapTo(topAnim.value.coerceIn(minTopPx, maxTopPx))
            leftAnim.snapTo(leftAnim.value.coerceIn(edgePx, maxLeftPx))
        }
        LaunchedEffect(maxTopPx, maxLeftPx) {
            // Settle back inside the new bounds when no drag is in progress
            if (dragStartTsRef.value == 0L) {
                // Animates over 250 ms toward the clamped value.
                topAnim.animateTo(topAnim.value.coerceIn(minTopPx, maxTopPx), tween(250))
                leftAnim.animateTo(leftAnim.value.coerceIn(edgePx, maxLeftPx), tween(250))
            }
        }

        val infTransition = rememberInfiniteTransition(label = "fab")
        val bobAmpPx = with(density) { 5.dp.toPx() }
        // Values in 0..1 that breathe back and forth over 1.7 s; scaled by bobAmpPx into a lift of
        // up to 5 dp.
        val bobBreathV = infTransition.animateFloat(0.0f, 1.0f, infiniteRepeatable(tween(1700, 0, FastOutSlowInEasing), RepeatMode.Reverse), "bob")
        val tiltVal = infTransition.animateFloat(-1.0f, 1.0f, infiniteRepeatable(tween(2300, 0, FastOutSlowInEasing), RepeatMode.Reverse), "tilt")
        // Restarts from 0 every 1.8 s, so the ring expands and fades, then jumps back small.
        val ringPulseV = infTransition.animateFloat(0.0f, 1.0f, infiniteRepeatable(tween(1800, 0, LinearEasing), RepeatMode.Restart), "glow")
        // A fast 260 ms swing that drives the waving emoji only.
        val waveTiltV = infTransition.animateFloat(-1.0f, 1.0f, infiniteRepeatable(tween(260, 0, FastOutSlowInEasing), RepeatMode.Reverse), "wave")
        val dotOrbitV = infTransition.animateFloat(0.0f, 1.0f, infiniteRepeatable(tween(1200, 0, LinearEasing), RepeatMode.Restart), "dots")

        val showRef = remember { mutableStateOf(false) }
        // Keyed on Unit, so this runs once while the composable stays in the tree: the bubble
        // appears after 1 s and hides at 5 s.
        LaunchedEffect(Unit) {
            // Greet briefly, then hide the bubble again
            delay(1000)
            showRef.value = true
            delay(4000)
            showRef.value = false
        }

        // Negative so the bob moves upward; it is zero while dragging so the button follows the
        // finger exactly. Both the bubble and the button add it, so they bob together.
        val liveBobPx = if (isDraggingRef.value) 0.0f else -bobAmpPx * bobBreathV.value
        val bubbleWidth = 150.dp
        val bubbleH = 58.dp; val bubblePx = with(density) { bubbleWidth.toPx() }
        val bubbleHPx = with(density) { bubbleH.toPx() }
        // Near the top, the bubble would go off its allowed area above the button, so it goes
        // below instead. At density 1 this is true while top < 70+58+20=148.
        val pIsTop = topAnim.value < (minTopPx + bubbleHPx + with(density) { 20.dp.toPx() })

        // Centered on the button, then clamped so the 150 dp bubble keeps the 8 dp margin on both
        // screen sides.
        val bubbleX = (leftAnim.value + fabSizePx / 2 - bubblePx / 2).coerceIn(edgePx, wPx - bubblePx - edgePx)
        val bubbleY = if (pIsTop) topAnim.value + fabSizePx + with(density) { 2.dp.toPx() }
            else topAnim.value - bubbleHPx - with(density) { 2.dp.toPx() }
        // Tail x is the button center measured from the bubble's left edge. It is clamped to
        // 14..136 dp so it stays on the bubble's straight edge even when the bubble is pushed
        // against a screen side.
        val tailDp = with(density) { (leftAnim.value + fabSizePx / 2 - bubbleX).toDp() }.coerceIn(14.dp, bubbleWidth - 14.dp)
        val bubbleAlign = if (pIsTop) Alignment.TopCenter else Alignment.BottomCenter

        Box(modifier = Modifier.align(AbsoluteAlignment.TopLeft)
            .absoluteOffset { IntOffset(bubbleX.toInt(), (bubbleY + liveBobPx).toInt()) }
            .size(bubbleWidth, bubbleH), contentAlignment = bubbleAlign) {
            AnimatedVisibility(visible = showRef.value,
                enter = fadeIn(tween(250)) + scaleIn(tween(300), initialScale = 0.7f),
                exit = fadeOut(tween(400)) + scaleOut(tween(400), targetScale = 0.9f)) {
                // pIsTop tells FabBubble which side faces the button; tailDp places the tail.
                FabBubble(bubbleWidth, pIsTop, tailDp)
            }
        }

        Box(modifier = Modifier.align(AbsoluteAlignment.TopLeft)
            .absoluteOffset { IntOffset((leftAnim.value).toInt(), (topAnim.value + liveBobPx).toInt()) }
            .size(fabSize)
            .pointerInput(maxTopPx, maxLeftPx) {
                detectDragGestures(
                    onDragStart = { dragStartTsRef.value = System.currentTimeMillis(); isDraggingRef.value = true },
                    onDrag = { change, dA ->
                        change.consume()
                        scope.launch {
                            // Each delta is added to the current value and clamped, so dragging
                            // past an edge leaves the button pinned there.
                            leftAnim.snapTo((leftAnim.value + dA.x).coerceIn(edgePx, maxLeftPx))
                            topAnim.snapTo((topAnim.value + dA.y).coerceIn(minTopPx, maxTopPx))
                        }
                    },
                    onDragEnd = { isDraggingRef.value = false
                        prefs.edit().putFloat("fab_x", ((leftAnim.value - edgePx) / (maxLeftPx - edgePx).coerceAtLeast(1.0f))).putFloat("fab_y", ((topAnim.value - minTopPx) / (maxTopPx - minTopPx).coerceAtLeast(1.0f))).apply() },
                    onDragCancel = { isDraggingRef.value = false; dragStartTsRef.value = 0L }
                )
            }
            .pointerInput(Unit) {
                // A separate pointerInput from the drag detector handles a plain tap.
                detectTapGestures(onTap = { vm.handleFabTap(context) })
            },
            contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.size(fabSize)) {
                val nbR = 32.dp.toPx(); val sw = 2.5.dp.toPx()
                // Ring radius grows from 32 to 44 dp while alpha falls from 1 to 0 over each
                // pulse.
                val pr = nbR + ringPulseV.value * 12.dp.toPx(); val al = 1.0f - ringPulseV.value
                drawCircle(brush = Brush.radialGradient(listOf(NeonCyan.copy(alpha = 0.4f), NeonPurple.copy(alpha = 0.2f), Color.Transparent), center = Offset(size.width / 2, size.height / 2), radius = nbR), style = Stroke(sw), center = center, radius = nbR)
                // Stroke width also shrinks from 2 px to 0 as the ring expands.
                drawCircle(color = NeonCyan, radius = pr, center = center, style = Stroke(2.0f * (1.0f - ringPulseV.value)), alpha = al)
            }
            // Tilt in -1..1 maps to -90..30 degrees of rotation around the box center.
            Box(modifier = Modifier.size(fabSize).graphicsLayer { rotationZ = (-30.0f + tiltVal.value * 60.0f) }, contentAlignment = Alignment.TopStart) {
                Image(modifier = Modifier.size(fabSize), painter = painterResource(R.drawable.robot_badge), contentDescription = "\u0627\u0644\u0645\u0633\u0627\u0639\u062f \u0627\u0644\u0630\u0643\u064a")
                // The waving emoji appears only while the bubble is visible.
                if (showRef.value) Tx("\uD83D\uDC4B", 22.sp, 400, Color.Unspecified, Modifier.align(AbsoluteAlignment.BottomLeft).graphicsLayer { rotationZ = (-30.0f + waveTiltV.value * 60.0f) }, maxLines = 1, lineHeight = 26.sp)
                Canvas(modifier = Modifier.size(fabSize)) {
                    val ctrX = size.width / 2; val ctrY = size.height / 2; val dCol = NeonCyan.copy(alpha = 0.3f)
                    val dotR = 3.5.dp.toPx()
                    // Four dots spaced a quarter turn apart orbit at 9 dp radius; one full
                    // revolution takes 1.2 s.
                    for (i in 0 until 4) { drawCircle(dCol, radius = dotR, center = Offset(ctrX + 9.dp.toPx() * cos(2.0f * PI.toFloat() * (dotOrbitV.value + i * 0.25f)), ctrY + 9.dp.toPx() * sin(2.0f * PI.toFloat() * (dotOrbitV.value + i * 0.25f)))) }
                }
            }
        }
    }
}
