/*
 * Draws the voice-recording bar of the chat screen: a cancel button, a pulsing circle that swells
 * with the live call level, a status line with an elapsed timer, and a send button. Everything is
 * read from the view model. recState picks the labels, the opacity and what the buttons get,
 * callLevel sizes a ring, and cancelVoice or finishVoice end the recording. The bar keeps the
 * screen on while it stays in composition.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.tap
import java.util.Locale

@Composable
fun RecBar(vm: Vm) {
    val c = localC.current
    // pulse climbs from 0 to 1 over 1200 ms and then restarts, so the outer ring keeps growing and
    // fading.
    val pulse by rememberInfiniteTransition("rec").animateFloat(
        0f, 1f, infiniteRepeatable(tween(1200), RepeatMode.Restart), label = "p"
    )
    // Animating callLevel over 120 ms keeps the level ring from jumping with every new value.
    val animLevel by androidx.compose.animation.core.animateFloatAsState(vm.callLevel, animationSpec = androidx.compose.animation.core.tween(120), label = "lv")
    // العداد حقيقي (مو وهمي): يبدأ من لحظة دخول حالة «يستمع» لحتى «إرسال»/«إلغاء»
    var secs by remember { mutableStateOf(0) }
    // Keyed on recState, so every state change cancels the running loop and resets secs. After
    // leaving "listen" the timer therefore shows 0:00 while sending.
    LaunchedEffect(vm.recState) {
        secs = 0
        // A second is only counted after a full one-second delay, so the first tick appears one
        // second after entering "listen".
        while (vm.recState == "listen") { kotlinx.coroutines.delay(1000); secs++ }
    }
    val keepView = LocalView.current
    // The Unit key runs this once per entry into composition. onDispose clears the flag when the
    // bar leaves, so keepScreenOn never outlives it.
    DisposableEffect(Unit) { keepView.keepScreenOn = true; onDispose { keepView.keepScreenOn = false } }
    Row(
        Modifier.fillMaxWidth().background(c.card).padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(44.dp).clip(CircleShape).background(Color(0xFFFEE2E2))
            .tap(vm.recState == "listen") { vm.cancelVoice() }, contentAlignment = Alignment.Center) {
            Tx("✕", 20.sp, 800, Color(0xFFDC2626))
        }
        Box(Modifier.size(64.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                // The base radius is 30% of the smaller side. On the 64 dp box r is 19.2 dp. At
                // pulse 0.5 the fading ring reaches r*1.3 with alpha 0.175, and at level 1 the
                // level ring reaches r*1.6.
                val r = size.minDimension * 0.3f
                drawCircle(Color(0xFF27B4FD).copy(alpha = (1 - pulse) * 0.35f), r * (1 + pulse * 0.6f), center)
                drawCircle(Color(0xFF27B4FD).copy(alpha = 0.35f), r * (1.05f + animLevel * 0.55f), center)
                drawCircle(Brush.radialGradient(listOf(Color(0xFF7DD3FC), Color(0xFF1D4ED8)), center, r), r, center)
            }
        }
        Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
            Tx(vm.tr(if (vm.recState == "listen") T("Listening… talk", "بسمعك… اتكلم") else T("Sending…", "بيتبعت…")), 15.sp, 800, c.ink)
            // Locale.US keeps the digits Western whatever the device locale. For example, 125
            // seconds prints as 2:05.
            Tx(String.format(Locale.US, "%d:%02d", secs / 60, secs % 60), 13.sp, 600, c.mut, numeric = true)
        }
        Box(
            Modifier.alpha(if (vm.recState == "listen") 1f else 0.5f).heightIn(min = 44.dp).clip(RoundedCornerShape(16.dp)).background(c.ac)
                .tap(vm.recState == "listen") { vm.finishVoice() }.padding(horizontal = 18.dp), contentAlignment = Alignment.Center
        ) { Tx(vm.tr(L.chatSend), 16.sp, 700, Color.White) }
    }
}
