/*
 * Renders one chat message as a bubble, aligned right for the user's own messages and left
 * otherwise. Flags in the message JSON decide which parts appear: voice player, own-voice
 * duration, text, quick-reply chips, play button and timestamp. Voice handling uses a reveal flag
 * remembered per message id, so a new id starts unrevealed. Chip taps go to the view model's
 * chatGo and are blocked while it reports chatBusy.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.CHATGO
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.truthy
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import org.json.JSONObject

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BoxWithConstraintsScope.ChatBubble(vm: Vm, m: JSONObject, mine: Boolean, c: SnColors, txt: String, keys: List<String>, at: String) {
    // One chat bubble, at most 82% of the available width.
    val isIncomingVoice = !mine && m.truthy("voice")
    val isOutgoingVoice = mine &&  m.truthy("voice")
    // Own bubbles sit on the accent fill, so their text and timestamp use white; others use the
    // ink colour on the card fill.
    val onAc = if (mine) Color.White else c.ink

    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Width comes from the enclosing constraints scope: with maxWidth 400.dp the bubble is
        // capped at 328.dp but still shrinks to its content. Dark theme uses a 1.dp shadow instead
        // of 4.dp.
        Column(
            Modifier.widthIn(max = this@ChatBubble.maxWidth * 0.82f)
                .shadow(if (c.dark) 1.dp else 4.dp, RoundedCornerShape(16.dp), ambientColor = Color(0x140B1533), spotColor = Color(0x140B1533))
                .clip(RoundedCornerShape(16.dp)).background(if (mine) c.ac else c.card)
                .padding(horizontal = 13.dp, vertical = 9.dp),
        ) {
            // Reveal flag, reset whenever the message id changes.
            val msgId = m.str("id")
            var revealed by remember(msgId) { mutableStateOf(false) }
            // Incoming voice without an audio clip gets revealed from an effect.
            if (isIncomingVoice && !m.truthy("audio")) LaunchedEffect(msgId) { revealed = true }
            // With no audio, the first composition shows VoiceMsg as not ready, then the effect
            // flips revealed and the text replaces it. With audio no effect runs, so the player
            // stays and the text stays hidden; if audio arrives after a reveal, both show.
            if (isIncomingVoice && (!revealed || m.truthy("audio"))) {
                VoiceMsg(vm, m, ready = m.truthy("audio"))
            }
            // Duration falls back to 0 when voiceSecs has no entry for this id.
            if (isOutgoingVoice) MyVoice(vm.voiceSecs[m.str("id")] ?: 0)
            // Text is hidden for own voice messages and for incoming voice until revealed.
            if (txt.isNotEmpty() && !isOutgoingVoice && (!isIncomingVoice || revealed)) Tx(txt, 15.sp, 500, onAc, if (isIncomingVoice) Modifier.padding(top = 8.dp) else Modifier, lineHeight = 24.0.sp)
            if (keys.isNotEmpty()) FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                keys.forEach { k ->
                    val label = CHATGO[k]?.third
                    // Quick-reply chips: "yes" is green, "no" is slate, the rest take the accent.
                    val chip = when (k) { "yes" -> Color(0xFF16A34A); "no" -> Color(0xFF64748B); else -> c.ac }
                    Box(
                        Modifier.clip(RoundedCornerShape(12.dp)).background(chip)
                            .tap(enabled = !vm.chatBusy) { vm.chatGo(k) }.padding(horizontal = 12.dp, vertical = 8.dp),
                    ) { Tx(vm.tr(label) + if (k == "yes" || k == "no") "" else " ‹", 14.sp, 700, Color.White) }
                }
            }
            // Incoming non-voice messages that carry audio get a separate play button keyed by
            // message id.
            if (!mine && !isIncomingVoice && m.truthy("audio")) PlayBtn(vm, m.str("id"))
            // Timestamp is drawn at 70% opacity in the bubble's text colour, aligned to the end.
            Tx(at, 11.sp, 500, onAc, Modifier.padding(top = 3.dp).alpha(.7f), end = true)
        }
    }
}
