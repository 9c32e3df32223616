/*
 * Draws a round gold microphone button that starts voice recording through vm.startVoice once the
 * RECORD_AUDIO permission is held, asking for that permission first when it is missing and, if the
 * user refuses, showing a message in two languages through vm.say.
 */
package net.prilalor.app2.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.tap
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.Ic
import java.util.Locale
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import net.prilalor.app2.R

@Composable
fun MicButton(vm: Vm) {
    // The context is kept so the permission check can run at tap time, when the current grant
    // state is read.
    val ctx = LocalContext.current
    // The launcher is registered during composition, not inside the tap handler, and its callback
    // fires only after a permission request returns.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.startVoice() else vm.say(
            T(
                "Allow the microphone to send a voice message",
                "اسمح بالمايك عشان تبعت رسالة صوتية"
            )
        )
    }
    // While vm.chatBusy is true the button draws at half opacity and tap(enabled) receives false.
    val enabled = !vm.chatBusy
    Box(
        Modifier.alpha(if (enabled) 1f else .5f).size(46.dp).shadow(4.dp, CircleShape).clip(CircleShape).background(Brand.goldBrush).tap(enabled) {
            // Start recording right away if the permission is already granted, otherwise ask for it first
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) vm.startVoice()
            else launcher.launch(Manifest.permission.RECORD_AUDIO)
        }, contentAlignment = Alignment.Center
    ) { Ico(IC_MIC, 24.dp, Brand.navy, 2.2f) }
}

/*
 * Draws the voice-recording bar of the chat screen: a cancel button, a pulsing circle that swells
 * with the live call level, a status line with an elapsed timer, and a send button. Everything is
 * read from the view model. recState picks the labels, the opacity and what the buttons get,
 * callLevel sizes a ring, and cancelVoice or finishVoice end the recording. The bar keeps the
 * screen on while it stays in composition.
 */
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

/*
 * Draws a voice message indicator whose bar pattern is fixed, so every call renders the same
 * waveform and only the time label depends on secs.
 */
// Voice message indicator: a mic badge, a row of level bars and an elapsed-time label.
@Composable
fun MyVoice(secs: Int) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.size(34.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.20f)), contentAlignment = Alignment.Center) {
            Ico(IC_MIC, 18.dp, Color.White, 2.2f)
        }
        // One value sets both each bar's width and the gap between bars, so the 16 bars span 16×3
        // + 15×3 = 93 dp.
        val barW = 3f
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(barW.dp)) {
            // Decorative bars in a fixed pattern
            (0 until 16).forEach { i ->
                val hgt = kotlin.math.abs(kotlin.math.sin(i * 1.1 + 0.4)).toFloat() * 12f + 6f
                // Since |sin| lies in 0..1, heights range from 6 to 18 dp; for i = 0, sin(0.4) ≈
                // 0.389 gives about 10.7 dp.
                Box(Modifier.size(barW.dp, hgt.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.85f)))
            }
        }
        // The label is omitted when secs is zero or negative; 75 seconds shows as "1:15", and
        // Locale.US keeps the digits ASCII.
        if (secs > 0) Tx(String.format(Locale.US, "%d:%02d", secs / 60, secs % 60), 12.sp, 600, Color.White, singleLine = true)
    }
}

/*
 * Renders a full-screen voice-call overlay whose look and controls follow the string in
 * vm.callState, and renders nothing when no call state is set. While shown, it ties the call's
 * lifetime to the composition: leaving the screen, pressing back or tapping End all reach
 * vm.endCall, and the screen is kept on. Two animations drive one Canvas: an endless 1.4 s pulse
 * and a smoothed copy of vm.callLevel. In the "perm" state it asks for the microphone permission,
 * and the answer either starts the call or sets a note that appears under the status text.
 */
@Composable
fun VoiceCall(vm: Vm) {
    val st = vm.callState
    // Because this return comes before the effects, they exist only while a call state is set.
    // When the state turns empty they leave composition and their onDispose blocks run, which ends
    // the call and turns keep-screen-on off again.
    if (st == "") return
    val view = androidx.compose.ui.platform.LocalView.current
    // إنهاء المكالمة لما الشاشة تختفي
    androidx.compose.runtime.DisposableEffect(Unit) {
        // This effect is keyed on Unit, so it registers once each time the overlay enters
        // composition and fires only when it leaves, not when the state changes.
        onDispose { vm.endCall() }
    }
    // شاشة المكالمة لازم تفضل مضيئة طول المكالمة
    androidx.compose.runtime.DisposableEffect(Unit) {
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }
    // زر الرجوع ينهي المكالمة
    androidx.activity.compose.BackHandler { vm.endCall() }
    // If the user grants the permission, vm.startCall runs. If they deny it, vm.callNote is set,
    // and the note block below displays it.
    val micLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { ok ->
        if (ok) vm.startCall() else vm.callNote = vm.tr(T("Without the microphone we can't talk by voice", "من غير المايك مش هنقدر نتكلم بالصوت"))
    }
    // p runs from 0 to 1 over 1400 ms and then jumps back to 0, so each ring drawn from it
    // restarts every 1.4 s.
    val tr = androidx.compose.animation.core.rememberInfiniteTransition(label = "call")
    // نبض الدائرة
    val p by tr.animateFloat(0f, 1f, androidx.compose.animation.core.infiniteRepeatable(
        androidx.compose.animation.core.tween(1400), androidx.compose.animation.core.RepeatMode.Restart), label = "p")
    // مستوى صوتك — الدائرة بتتحرك مع كلامك وأنت بتتكلم
    val lvl by androidx.compose.animation.core.animateFloatAsState(vm.callLevel,
        androidx.compose.animation.core.tween(120), label = "lv")
    // The clickable has no indication and an empty handler, so it takes in taps before they reach
    // content under the overlay, without showing a ripple.
    Box(Modifier.fillMaxSize()
        .background(Brush.verticalGradient(listOf(Color(0xFF0A2A8A), Color(0xFF061A5C))))
        .clickable(interactionSource = androidx.compose.runtime.remember { androidx.compose.foundation.interaction.MutableInteractionSource() }, indication = null) {}) {
        Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.SpaceBetween) {
            Tx(vm.tr(T("Stream assistant", "مساعد ستريم")), 18.sp, 800, Color.White, Modifier.padding(top = 20.dp))
            // الروبوت وسط لألأة حية
            Box(Modifier.size(280.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.fillMaxSize()) {
                    // Inside the 280 dp box, base is 84 dp. Every radius below scales from it and
                    // stays within the 140 dp half-width, including stroke width.
                    val base = size.minDimension * 0.30f
                    val col = when (st) { "listen" -> Color(0xFF27B4FD); "speak" -> Brand.gold1; else -> Color.White }
                    // This fill is drawn only while listening. A level of 0 gives 1.05 × 84 = 88.2
                    // dp, and a level of 1 gives 1.5 × 84 = 126 dp.
                    if (st == "listen") drawCircle(col.copy(alpha = 0.30f), base * (1.05f + lvl * 0.45f))
                    // This ring expands from 84 dp at p = 0 to 130.2 dp at p = 1, and its alpha
                    // fades from 0.5 to 0 as it widens.
                    drawCircle(col.copy(alpha = 0.50f * (1f - p)), base * (1f + p * 0.55f), style = Stroke(6.dp.toPx()))
                    // The speaking ring moves the other way: it shrinks from 126 dp at p = 0 to
                    // 100.8 dp at p = 1 while its alpha rises from 0 to 0.35.
                    if (st == "speak") drawCircle(col.copy(alpha = 0.35f * p), base * (1.2f + (1f - p) * 0.30f), style = Stroke(4.dp.toPx()))
                }
                Image(painterResource(R.drawable.robot_badge), null, Modifier.size(170.dp))
            }
            // الحالة
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // "listen" and any unlisted state fall into the else branch, where the muted flag
                // picks the label.
                Tx(vm.tr(when (st) {
                    "think" -> T("Thinking…", "بيفكّر…")
                    "speak" -> T("Speaking…", "بيتكلم…")
                    "perm" -> T("Allow the microphone", "اسمح بالمايك")
                    else -> if (vm.callMuted) T("Muted", "المايك مقفول") else T("Listening…", "بسمعك…")
                }), 30.sp, 800, Color.White, align = TextAlign.Center)
                // إذن المايك: زر واضح + شرح
                if (st == "perm") {
                    Tx(vm.tr(T("To talk to the assistant with your voice we need the microphone. It is used only while the call is open.",
                        "عشان تكلّم المساعد بصوتك محتاجين إذن المايك. بنستخدمه بس وإنت فاتح المكالمة.")),
                        15.sp, 600, Color.White.copy(alpha = 0.85f), align = TextAlign.Center)
                    // Tapping launches the RECORD_AUDIO request, and the result arrives in the
                    // micLauncher callback.
                    Box(Modifier.clip(RoundedCornerShape(16.dp)).background(Brand.goldBrush)
                        .tap { micLauncher.launch(android.Manifest.permission.RECORD_AUDIO) }
                        .padding(horizontal = 22.dp, vertical = 12.dp)) {
                        Tx(vm.tr(T("Allow the microphone", "اسمح بالمايك")), 16.sp, 800, Brand.navy)
                    }
                }
                // The note is shown only when it is non-empty, such as after a denied permission,
                // and it is limited to four lines.
                if (vm.callNote.isNotEmpty()) Tx(vm.callNote, 14.sp, 600, Color.White.copy(alpha = 0.8f), align = TextAlign.Center, maxLines = 4)
            }
            // الأزرار
            Row(Modifier.padding(bottom = 16.dp), horizontalArrangement = Arrangement.spacedBy(28.dp), verticalAlignment = Alignment.CenterVertically) {
                // While the permission is pending, the mute control is hidden and End is the only
                // button.
                if (st != "perm") {
                    // المايك (كتم/فتح)
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // When muted, the fill switches to near-opaque white with a navy icon, so
                        // the muted state stands out from the faint unmuted circle.
                        Box(Modifier.size(64.dp).clip(CircleShape).background(if (vm.callMuted) Color.White.copy(alpha = 0.9f) else Color.White.copy(alpha = 0.16f))
                            .tap { vm.toggleMute() }, contentAlignment = Alignment.Center) {
                            Ico(if (vm.callMuted) IC_MIC_OFF else IC_MIC, 28.dp, if (vm.callMuted) Brand.navy else Color.White, 2.2f)
                        }
                        Tx(vm.tr(if (vm.callMuted) T("Unmute", "افتح المايك") else T("Mute", "اقفل المايك")), 13.sp, 700, Color.White)
                    }
                }
                // إنهاء
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // End calls the same vm.endCall that back and dispose reach.
                    Box(Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFE5372B))
                        .tap { vm.endCall() }, contentAlignment = Alignment.Center) {
                        Ico(Ic.call, 30.dp, Color.White, 2.4f)
                    }
                    Tx(vm.tr(T("End", "إنهاء")), 13.sp, 800, Color.White)
                }
            }
        }
    }
}
