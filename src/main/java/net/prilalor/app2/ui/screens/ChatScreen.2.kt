/*
 * Renders a single voice-message row for the chat. It reads the view model's playing and loading
 * ids to pick the row's state, and a tap hands the message back to the view model to play. One
 * endless phase animation drives both the badge bob and the waveform bars, but only while this
 * message is the one playing.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.sin
import net.prilalor.app2.R
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import org.json.JSONObject

// Voice message bubble: bouncing badge, play/pause button and an animated waveform.
@Composable
fun VoiceMsg(vm: Vm, m: JSONObject, ready: Boolean) {
    val C = LocalC.current
    val mid = m.str("id")
    // The message id is matched against the view model's single playing id and single loading id,
    // so only one bubble at a time shows the playing or loading state.
    val active = vm.playId == mid; val loading = vm.audioLoading == mid
    val inf = rememberInfiniteTransition(label = "vm")
    // The phase runs linearly from 0 to a full 2π turn every 900 ms, so sin() of it loops without
    // a visible jump.
    val ph by inf.animateFloat(0f, 6.2832f, infiniteRepeatable(tween(900, easing = LinearEasing)), label = "ph")
    Column {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            val lift = if (active) (sin(ph.toDouble()) * 3).toFloat() else 0f
            // Top padding is lift plus 3, which gives 0 to 6 dp. The clamp keeps it non-negative,
            // so a lift of -3 gives 0 dp.
            Image(painterResource(R.drawable.robot_badge), null, Modifier.size(if (active) 54.dp else 48.dp).padding(top = (lift + 3f).coerceAtLeast(0f).dp))
            // A tap sends the whole message JSON to playVoice. The ready flag is passed to tap as
            // well.
            Box(Modifier.size(40.dp).clip(CircleShape).background(Brand.goldBrush).tap(ready) { vm.playVoice(m) }, contentAlignment = Alignment.Center) {
                // The spinner takes priority over play and pause whenever the reply isn't ready or
                // this message's audio is still loading.
                if (!ready || loading) Spinner(18.dp, Brand.navy, Brand.navy.copy(.25f), 2.dp)
                else if (active) Ico("M9 5.5v13M15 5.5v13", 18.dp, Brand.navy, 3f)
                else Ico("M8 5.5v13l10.5-6.5L8 5.5z", 18.dp, Brand.navy, 2.4f)
            }
            if (!ready) Tx(vm.tr(T("Preparing the reply…", "بيجهّز الرد…")), 13.sp, 600, C.mut)
            else Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                for (i in 0 until 14) {
                    // While playing, each bar is 6 to 22 dp, and the i*0.7 offset makes the wave
                    // travel. Otherwise the heights form a fixed 6 to 16 pattern; for i=1, |sin
                    // 1.3|≈0.96 gives about 15.6 dp.
                    val h = (if (active) abs(sin(ph + i * .7)).toFloat() * 16f else abs(sin(i * 1.3)).toFloat() * 10f) + 6f
                    Box(Modifier.size(3.dp, h.dp).clip(RoundedCornerShape(2.dp)).background(if (active) C.act else C.mut.copy(.5f)))
                }
            }
        }
    }
}
