/*
 * Renders a full-screen voice-call overlay whose look and controls follow the string in
 * vm.callState, and renders nothing when no call state is set. While shown, it ties the call's
 * lifetime to the composition: leaving the screen, pressing back or tapping End all reach
 * vm.endCall, and the screen is kept on. Two animations drive one Canvas: an endless 1.4 s pulse
 * and a smoothed copy of vm.callLevel. In the "perm" state it asks for the microphone permission,
 * and the answer either starts the call or sets a note that appears under the status text.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.R
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap

@Composable
private fun VoiceCall(vm: Vm) {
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
                            Ico(if (vm.callMuted) "M3 3l18 18M9 9v3a3 3 0 0 0 5.1 2.1M15 9.3V6a3 3 0 0 0-5.7-1.3M5.5 11a6.5 6.5 0 0 0 10.7 5M18.5 11a6.5 6.5 0 0 1-.5 2.5M12 17.5V21M9 21h6" else "M12 3a3 3 0 0 1 3 3v6a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3zM5.5 11a6.5 6.5 0 0 0 13 0M12 17.5V21M9 21h6", 28.dp, if (vm.callMuted) Brand.navy else Color.White, 2.2f)
                        }
                        Tx(vm.tr(if (vm.callMuted) T("Unmute", "افتح المايك") else T("Mute", "اقفل المايك")), 13.sp, 700, Color.White)
                    }
                }
                // إنهاء
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // End calls the same vm.endCall that back and dispose reach.
                    Box(Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFE5372B))
                        .tap { vm.endCall() }, contentAlignment = Alignment.Center) {
                        Ico("M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a1 1 0 0 1-1 1A15 15 0 0 1 4 5a1 1 0 0 1 1-1z", 30.dp, Color.White, 2.4f)
                    }
                    Tx(vm.tr(T("End", "إنهاء")), 13.sp, 800, Color.White)
                }
            }
        }
    }
}
