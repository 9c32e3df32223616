/*
 * Draws the app's decorative backdrops, its logo row and a full-screen result overlay, all with
 * Compose Canvas and layout primitives. BrandBackground and HomeBackground paint layered gradients
 * and Bezier paths sized from the canvas, with HomeBackground's paths laid out in an 856-unit
 * reference space. Celebration reads the nullable `vm.cele` and, when it is set, shows CeleView
 * keyed by `cele.id`, so each new id restarts every animation. CeleView runs one coroutine script
 * that fades in, pops, then bursts or shakes and fades out. Tapping the overlay clears `vm.cele`,
 * which removes it.
 */
package net.prilalor.app2.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.prilalor.app2.Cele
import net.prilalor.app2.R
import net.prilalor.app2.Vm
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun BrandBackground(theme: String, dark: Boolean, modifier: Modifier = Modifier) {
    // Index access below needs at least three stops from bgStops, or it throws.
    val s = bgStops(theme, dark)
    Canvas(
        modifier
            .fillMaxSize()
    ) {
        val w = size.width
        val h = size.height
        // Repeating s[1] puts evenly spaced stops at 0, 1/3, 2/3 and 1, so the middle color holds
        // flat across the central third of the height.
        drawRect(
            Brush.verticalGradient(
                listOf(s[0], s[1], s[1], s[2]),
                startY = 0f, endY = h
            )
        )
        // Soft ambient glow near the top.
        drawCircle(
            Brush.radialGradient(
                listOf(Color.White.copy(0.10f), Color.Transparent),
                center = Offset(w * .5f, h * .16f), radius = w * .70f
            ),
            radius = w * .70f, center = Offset(w * .5f, h * .16f)
        )
        // Gold ribbon near the top.
        val ribbon = Path().apply {
            // The upper edge runs from .165h on the left to .100h on the right, and the lower edge
            // comes back from .108h to .205h. The ribbon therefore tapers from .04h thick at the
            // left to .008h at the right.
            moveTo(0f, h * .165f)
            cubicTo(w * .25f, h * .110f, w * .55f, h * .085f, w, h * .100f)
            lineTo(w, h * .108f)
            cubicTo(w * .55f, h * .100f, w * .25f, h * .130f, 0f, h * .205f)
            close()
        }
        drawPath(
            ribbon,
            Brush.horizontalGradient(
                listOf(
                    Brand.gold2.copy(alpha = .95f),
                    Brand.gold1.copy(alpha = .55f),
                    Color.Transparent
                ),
                startX = 0f, endX = w
            )
        )
        // Two wave fills across the bottom.
        val upperWave = Path().apply {
            // Closed down to both bottom corners, so the area below the curve is filled and not
            // just a stroke.
            moveTo(0f, h * .74f)
            cubicTo(w * .30f, h * .70f, w * .55f, h * .80f, w, h * .76f)
            lineTo(w, h); lineTo(0f, h); close()
        }
        drawPath(
            upperWave,
            Brush.verticalGradient(listOf(Color(0x335CC8FF), Color(0x14FFFFFF)), startY = h * .70f, endY = h)
        )
        // Starts lower (.86h) than the upper wave and is drawn after it, so it layers over the
        // upper wave's bottom part.
        val lowerWave = Path().apply {
            moveTo(0f, h * .86f)
            cubicTo(w * .35f, h * .80f, w * .65f, h * .92f, w, h * .84f)
            lineTo(w, h); lineTo(0f, h); close()
        }
        drawPath(
            lowerWave,
            Brush.verticalGradient(listOf(Color(0x26FFFFFF), Color(0x0AFFFFFF)), startY = h * .80f, endY = h)
        )
        // Thin highlight stroke along the lower wave.
        val highlight = Path().apply {
            // Open path that is only stroked. It starts at .35w, where its gradient is fully
            // transparent, so the line fades in from nothing.
            moveTo(w * .35f, h * .885f)
            cubicTo(w * .60f, h * .900f, w * .80f, h * .850f, w, h * .800f)
        }
        drawPath(
            highlight,
            Brush.horizontalGradient(
                listOf(Color.Transparent, Brand.gold1.copy(alpha = .90f)),
                startX = w * .35f, endX = w
            ),
            style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
        )
    }
}

/**
 * Index 1 is repeated when these stops are used, so any change must keep exactly three colors in
 * this order.
 */
fun homeStops(dark: Boolean): List<Color> = if (dark) {
    listOf(Color(0xFF0B1328), Color(0xFF0D1631), Color(0xFF10224A))
} else {
    listOf(Color(0xFFD6E8FD), Color(0xFFD0E5FC), Color(0xFFB5DAFD))
}

@Composable
fun HomeBackground(dark: Boolean, modifier: Modifier = Modifier) {
    // Multiplies into every ribbon and fill alpha below, so in dark mode the shapes show at 40% of
    // their light-mode opacity.
    val waveAlpha = if (dark) 0.40f else 1f
    Canvas(
        modifier.fillMaxSize()
    ) {
        val w = size.width
        val h = size.height
        // The dark branch uses only the flat three-stop gradient, while the light branch adds side
        // shading and a central glow.
        if (dark) {
            val s = homeStops(true)
            drawRect(
                Brush.verticalGradient(
                    listOf(s[0], s[1], s[1], s[2]),
                    startY = 0f,
                    endY = h
                )
            )
        } else {
            drawRect(
                Brush.verticalGradient(
                    listOf(
                        Ref.bgTop,
                        Color(0xFFD0E5FC),
                        Color(0xFFD2E6FD),
                        Ref.bgBot
                    ),
                    startY = 0f,
                    endY = h
                )
            )
            // Soft shading along both sides.
            drawRect(
                Brush.horizontalGradient(
                    listOf(
                        Ref.bgSide.copy(alpha = .55f),
                        Color.Transparent,
                        Color.Transparent,
                        Ref.bgSide.copy(alpha = .45f)
                    ),
                    startX = 0f,
                    endX = w
                )
            )
            // Glow centered at 42% of the height with a radius of .75w, so it spans the full
            // width.
            drawCircle(
                Brush.radialGradient(
                    listOf(Color.White.copy(alpha = .45f), Color.Transparent),
                    center = Offset(w * .5f, h * .42f),
                    radius = w * .75f
                ),
                radius = w * .75f,
                center = Offset(w * .5f, h * .42f)
            )
        }

        // Coordinates are scaled from an 856-unit reference width; vy measures up from the bottom edge.
        fun vx(x: Float) = x / 856f * w
        // Both helpers scale by width only, so shapes keep their proportions whatever the height.
        // With w = 428, vx(318) = 159 and vy(250) = h - 125. The top ribbons pass y through vx,
        // measuring down from the top edge.
        fun vy(y: Float) = h - vx(y)

        // Blue ribbon and gold ribbon near the top.
        drawPath(
            Path().apply {
                // Tapers to a point at (250, 214), and the gradient's end is set to that same x.
                moveTo(0f, vx(318f))
                cubicTo(vx(70f), vx(268f), vx(160f), vx(232f), vx(250f), vx(214f))
                cubicTo(vx(170f), vx(246f), vx(80f), vx(300f), 0f, vx(380f))
                close()
            },
            Brush.horizontalGradient(
                listOf(
                    Ref.sky2.copy(alpha = waveAlpha),
                    Ref.sky1.copy(alpha = .95f * waveAlpha),
                    Ref.sky1.copy(alpha = .35f * waveAlpha)
                ),
                startX = 0f,
                endX = vx(250f)
            )
        )
        // Gold ribbon in front of the blue one. Its tip reaches further right (275) and its left
        // edge spans 262 to 330.
        drawPath(
            Path().apply {
                moveTo(0f, vx(262f))
                cubicTo(vx(80f), vx(232f), vx(180f), vx(210f), vx(275f), vx(204f))
                cubicTo(vx(180f), vx(222f), vx(80f), vx(262f), 0f, vx(330f))
                close()
            },
            Brush.linearGradient(
                listOf(
                    Ref.gold1.copy(alpha = waveAlpha),
                    Ref.gold2.copy(alpha = waveAlpha),
                    Ref.gold3.copy(alpha = .60f * waveAlpha)
                ),
                start = Offset(0f, vx(330f)),
                end = Offset(vx(275f), vx(204f))
            )
        )
        // Repeats the gold path with a white-to-transparent overlay that fades between y 204 and
        // 300, adding a sheen to the ribbon's upper part.
        drawPath(
            Path().apply {
                moveTo(0f, vx(262f))
                cubicTo(vx(80f), vx(232f), vx(180f), vx(210f), vx(275f), vx(204f))
                cubicTo(vx(180f), vx(222f), vx(80f), vx(262f), 0f, vx(330f))
                close()
            },
            Brush.verticalGradient(
                listOf(Color.White.copy(alpha = .35f * waveAlpha), Color.Transparent),
                startY = vx(204f),
                endY = vx(300f)
            )
        )

        // The top edge rises from 250 units above the bottom on the left to 320 on the right. The
        // gradient starts at vy(320), the highest point of the shape.
        val skyFill = Path().apply {
            moveTo(0f, vy(250f))
            cubicTo(vx(250f), vy(296f), vx(560f), vy(290f), w, vy(320f))
            lineTo(w, h)
            lineTo(0f, h)
            close()
        }
        drawPath(
            skyFill,
            Brush.verticalGradient(
                listOf(
                    Ref.skyFill1.copy(alpha = .85f * waveAlpha),
                    Ref.skyFill2.copy(alpha = .90f * waveAlpha),
                    Ref.bgBot.copy(alpha = waveAlpha)
                ),
                startY = vy(320f),
                endY = h
            )
        )
        // Band whose upper edge runs 240 to 345 and lower edge 212 to 318, about 27 to 28 units
        // thick along its length.
        val skyRibbon = Path().apply {
            moveTo(0f, vy(240f))
            cubicTo(vx(250f), vy(298f), vx(560f), vy(292f), w, vy(345f))
            lineTo(w, vy(318f))
            cubicTo(vx(560f), vy(272f), vx(250f), vy(272f), 0f, vy(212f))
            close()
        }
        drawPath(
            skyRibbon,
            Brush.horizontalGradient(
                listOf(Ref.sky2.copy(alpha = .9f * waveAlpha), Ref.sky1.copy(alpha = waveAlpha), Ref.sky2.copy(alpha = waveAlpha)),
                startX = 0f,
                endX = w
            )
        )
        // Sliver on the right edge: it starts at 400, reaches left to x = 540 at 296, and returns
        // to the edge at 342. The gradient begins at x = 540, so the tip stays faint.
        val goldFill = Path().apply {
            moveTo(w, vy(400f))
            cubicTo(vx(780f), vy(352f), vx(680f), vy(310f), vx(540f), vy(296f))
            cubicTo(vx(680f), vy(300f), vx(790f), vy(320f), w, vy(342f))
            close()
        }
        drawPath(
            goldFill,
            Brush.horizontalGradient(
                listOf(
                    Ref.gold3.copy(alpha = .30f * waveAlpha),
                    Ref.gold2.copy(alpha = waveAlpha),
                    Ref.gold1.copy(alpha = waveAlpha)
                ),
                startX = vx(540f),
                endX = w
            )
        )
    }
}

@Composable
fun BrandLogo(
    modifier: Modifier = Modifier,
    small: Boolean = false,
    ink: Color = Color.White
) {
    // Forces left-to-right layout, so the image, name and badge keep this order in right-to-left
    // locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // `small` shrinks every part together: image 36 to 30 dp, name 16 to 14 sp, badge 13
            // to 12 sp.
            Image(
                painterResource(R.drawable.brand_s),
                null,
                Modifier.size(if (small) 30.dp else 36.dp)
            )
            Tx("Stream Net", (if (small) 14 else 16).sp, 800, ink, maxLines = 1, lineHeight = 18.sp)
            Box(
                Modifier
                    .clip(RoundedCornerShape(7.dp))
                    .background(Brand.goldBrush)
                    .padding(horizontal = 6.dp)
            ) {
                Tx("Pro", (if (small) 12 else 13).sp, 800, Brand.navy, lineHeight = 17.sp)
            }
        }
    }
}

@Composable
fun Celebration(vm: Vm) {
    // When no celebration is pending, nothing is composed. Setting `vm.cele` to null elsewhere
    // removes the overlay.
    val cele = vm.cele ?: return
    // A new id discards the remembered Animatables and relaunches the effect. The same id keeps
    // the running animation.
    key(cele.id) { CeleView(vm, cele) }
}

// Restarts the content whenever the key changes.
@Composable
private fun key(k: Any, content: @Composable () -> Unit) {
    // Fully qualified because an unqualified `key` here would resolve to this private function and
    // call itself.
    androidx.compose.runtime.key(k) { content() }
}

@Composable
private fun CeleView(vm: Vm, cele: Cele) {
    val view = LocalView.current
    val fade = remember { Animatable(0f) }
    val pop = remember { Animatable(0f) }
    val burst = remember { Animatable(0f) }
    val shake = remember { Animatable(0f) }
    // Keyed on Unit, so it runs once for each CeleView instance. Each `launch` runs at the same
    // time as the rest of the body.
    LaunchedEffect(Unit) {
        launch { fade.animateTo(1f, tween(180)) }
        // A bouncy spring can overshoot past 1, so the disc briefly scales above full size. The
        // message alpha is clamped for this reason.
        launch { pop.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy)) }
        if (cele.ok) {
            launch { burst.animateTo(1f, tween(900)) }
        } else {
            // Seven 40 ms legs (±1 three times, then back to 0) take 280 ms. The body keeps going
            // at once, while the shake runs alongside.
            launch {
                repeat(3) {
                    shake.animateTo(1f, tween(40))
                    shake.animateTo(-1f, tween(40))
                }
                shake.animateTo(0f, tween(40))
            }
            delay(160)
        }
        // Fade-out starts at 1350 ms on success and 160 + 1450 = 1610 ms on failure, then lasts
        // 260 ms.
        delay(if (cele.ok) 1350 else 1450)
        fade.animateTo(0f, tween(260))
    }
    // Pulse runs 0 to 1 to 0 forever, 900 ms each way, and drives the glow radius and ring alpha.
    val t = rememberInfiniteTransition(label = "glow")
    val pulse by
    t.animateFloat(
        0f,
        1f,
        infiniteRepeatable(
            tween(900),
            RepeatMode.Reverse
        ),
        label = "p"
    )
    val mainColor = if (cele.ok) Color(0xFF22C55E) else Color(0xFFEF4444)
    val darkColor = if (cele.ok) Color(0xFF0E8A4B) else Color(0xFFB42318)
    // The whole overlay fades together, and a tap anywhere clears `vm.cele` with no ripple.
    Box(
        Modifier
            .fillMaxSize()
            .alpha(fade.value)
            .background(Color(0xCC061A5C))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { vm.cele = null },
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // `shake` in [-1, 1] moves the icon group up to 14 dp to either side.
            Box(
                Modifier
                    .size(260.dp)
                    .offset(x = (shake.value * 14).dp),
                contentAlignment = Alignment.Center
            ) {
                Canvas(
                    Modifier
                        .fillMaxSize()
                ) {
                    val c = center
                    // 58 dp is half of the 116 dp disc. The pulse ring ranges from 72.5 dp (1.25r)
                    // to about 82.9 dp (1.43r), and the glow reaches 1.35 times that.
                    val r = 58.dp.toPx()
                    val pr = r * (1.25f + .18f * pulse)
                    drawCircle(
                        Brush.radialGradient(
                            listOf(
                                mainColor.copy(.55f),
                                mainColor.copy(0f)
                            ),
                            center = c, radius = pr * 1.35f
                        ),
                        radius = pr * 1.35f, center = c
                    )
                    drawCircle(
                        mainColor.copy(.35f + .25f * pulse), radius = pr, center = c,
                        style = Stroke(3.dp.toPx())
                    )
                    // Rays are drawn only on success, driven by `burst` from 0 to 1 over 900 ms.
                    if (cele.ok) rays(burst.value, r)
                }
                // Alpha is forced to 1 before lightening, so the top gradient stop is opaque.
                Box(
                    Modifier
                        .size(116.dp)
                        .scale(pop.value)
                        .shadow(18.dp, CircleShape, ambientColor = mainColor, spotColor = mainColor)
                        .clip(CircleShape)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    mainColor.copy(alpha = 1f).lighten(),
                                    mainColor,
                                    darkColor
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Inner circle radius is .36 of the disc's smaller side, about 41.8 dp at 116
                    // dp.
                    Canvas(
                        Modifier
                            .fillMaxSize()
                    ) { drawCircle(Color.White.copy(.23f), size.minDimension * .36f) }
                    Ico(
                        if (cele.ok) Ic.check else Ic.x,
                        60.dp, Color.White,
                        stroke = 3.2f
                    )
                }
            }
            // Empty messages add no text row, so the column holds only the icon group.
            if (cele.msg.isNotEmpty()) Tx(
                cele.msg, 17.sp, 700, Color.White,
                Modifier
                    .padding(horizontal = 32.dp)
                    .alpha(pop.value.coerceIn(0f, 1f)),
                align = TextAlign.Center
            )
        }
    }
}

// Moves each color channel 35% of the way toward white, keeping alpha.
private fun Color.lighten(): Color {
    // Example: red 0.2 becomes 0.2 + 0.8 × 0.35 = 0.48, and 1.0 stays 1.0.
    return Color(
        red = red + (1f - red) * 0.35f,
        green = green + (1f - green) * 0.35f,
        blue = blue + (1f - blue) * 0.35f,
        alpha = alpha
    )
}

/**
 * Takes `progress` 0 to 1 and `radius`, the disc radius in pixels. Rays move outward, shorten and
 * fade out as progress rises.
 */
private fun DrawScope.rays(progress: Float, radius: Float) {
    val c = center
    val fade = (1f - progress).coerceIn(0f, 1f)
    // 14 rays spaced 360/14 ≈ 25.7° apart, starting at 8°, converted to radians. Since canvas y
    // points down, rising angles go clockwise.
    repeat(14) { i ->
        val angle = (8f + i * (360f / 14f)) * (PI.toFloat() / 180f)
        // Even and odd rays alternate between the two colors.
        val color = if (i % 2 == 0) Brand.gold1 else Color(0xFF7CC8FF)
        // Ray start moves from 1.25r, matching the smallest pulse ring, out to 2.35r. Length
        // shrinks from .52r to .32r.
        val inner = radius * (1.25f + progress * 1.1f)
        val outer = inner + radius * (.32f + .20f * (1f - progress))
        val start = Offset(
            c.x + cos(angle) * inner,
            c.y + sin(angle) * inner
        )
        val end = Offset(c.x + cos(angle) * outer, c.y + sin(angle) * outer)
        drawLine(
            color.copy(alpha = fade),
            start = start,
            end = end,
            strokeWidth = 5.dp.toPx(),
            cap = StrokeCap.Round
        )
        // Each dot sits 0.22 rad (about 12.6°) past its ray and moves out .6r further over the
        // burst. Its radius shrinks from 3 dp to 1.5 dp and its alpha is .8 of the ray's.
        val dotAngle = angle + 0.22f
        val dot = Offset(
            c.x + cos(dotAngle) * (inner + radius * .6f * progress),
            c.y + sin(dotAngle) * (inner + radius * .6f * progress)
        )
        drawCircle(
            color.copy(alpha = .8f * fade),
            3.dp.toPx() * (1f - .5f * progress),
            dot
        )
    }
}
