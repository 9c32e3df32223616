/*
 * Renders the chat screen: a scrolling list of vm.chat messages with a welcome item first and an
 * optional typing item last, an error strip while vm.chatErr is non-empty, and at the bottom
 * either RecBar or a text input row. All state is read from and written to vm, so each change
 * there recomposes the affected parts. Sending goes through vm.sendChat from three places: the
 * Enter key, the keyboard's send action and the send button. A LaunchedEffect scrolls the list
 * toward its end whenever vm.chatScroll or the message count changes.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Cairo as cairo
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.tap
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.res.painterResource
import kotlin.math.abs
import kotlin.math.sin
import net.prilalor.app2.R
import net.prilalor.app2.T
import net.prilalor.app2.str
import net.prilalor.app2.ui.Brand
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Spinner
import org.json.JSONObject
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.draw.shadow
import java.time.LocalTime
import net.prilalor.app2.ui.SnColors
import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable fun ChatScreen(vm: Vm) {
    val C = localC.current
    val chat = vm.chat
    val listState = rememberLazyListState()
    val hasHeader = true
    // List items besides the messages (the welcome header and the typing row), used for the
    // scroll target
    val extra = (if (hasHeader) 1 else 0) + (if (vm.chatTyping) 1 else 0)
    // Auto-scroll to the latest item when chatScroll or the message count changes
    LaunchedEffect(vm.chatScroll, chat.size) {
        // The effect restarts only when its keys change, so it uses the extra value captured at
        // that moment, and toggling chatTyping alone does not rescroll. For example, 3 messages
        // with chatTyping set give extra 2, itemCount 5 and scrollToItem(4).
        val itemCount = chat.size + extra
        // Skips the call when there are no items, so scrollToItem is never asked for index -1.
        if (itemCount > 0) listState.scrollToItem(itemCount - 1)
    }
    // Whitespace-only input counts as empty: "  " trims to "" and leaves canSend false, as does
    // any moment while chatBusy is set.
    val canSend = !vm.chatBusy && vm.chatTxt.trim().isNotEmpty()

    Box(Modifier.fillMaxSize()) {
        // imePadding shrinks the column by the keyboard height, so the weighted list gives up room
        // and the input row stays visible.
        Column(Modifier.fillMaxSize().imePadding()) {
            // ── messages ──
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) {
                if (hasHeader) item(key = "welcome") { Welcome(vm) }
                // Keys come from object identity rather than content, so two messages with the
                // same text still get separate items.
                itemsIndexed(chat, key = { _, m -> System.identityHashCode(m) }) { i, _ ->
                    ChatItemContent(chat, vm, C)(this, i)
                }
                if (vm.chatTyping) item(key = "typing") { ChatTypingItem(vm)(this) }
            }

            // ── inline status (text error) ──
            if (vm.chatErr.isNotEmpty()) Box(Modifier.fillMaxWidth().background(C.erbg).padding(horizontal = 14.dp, vertical = 8.dp)) {
                Tx(vm.chatErr, 13.sp, 500, C.er)
            }

            // ── rec bar / input ──
            if (vm.recState != "") RecBar(vm)
            else Box(Modifier.fillMaxWidth().background(C.line).padding(top = 1.dp)) {
                Row(Modifier.fillMaxWidth().background(C.card).padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
                    // This state is remembered inside the input row, so it is discarded when
                    // RecBar replaces the row and starts again as false when the row returns.
                    var fieldFocused by remember { mutableStateOf(false) }
                    BasicTextField(vm.chatTxt, { vm.chatTxt = it },
                        modifier = Modifier.weight(1f).heightIn(min = 46.dp, max = 120.dp).clip(RoundedCornerShape(14.dp))
                            .background(C.card).border(1.5.dp, if (fieldFocused) C.act else C.field, RoundedCornerShape(14.dp))
                            .onFocusChanged { fieldFocused = it.isFocused }
                            .onPreviewKeyEvent { ke ->
                                if (ke.type == KeyEventType.KeyDown && ke.key == Key.Enter && !ke.isShiftPressed) { vm.sendChat(); true } else false
                            }
                            .padding(horizontal = 16.dp, vertical = 11.dp),
                        textStyle = TextStyle(color = C.ink, fontSize = 16.sp, fontWeight = FontWeight.Medium, fontFamily = cairo),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                        keyboardActions = KeyboardActions(onSend = { vm.sendChat() }), singleLine = false,
                        cursorBrush = SolidColor(C.act),
                        decorationBox = { inner -> Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder sits in the same box, drawn before inner(), so it
                            // shows only while the text is empty and disappears with the first
                            // character.
                            if (vm.chatTxt.isEmpty()) Tx(vm.tr(L.chatPh), 16.sp, 500, C.mut.copy(alpha = 0.7f))
                            inner()
                        } })
                    // The button stays visible but is drawn at half opacity while canSend is
                    // false, and canSend is also passed to tap.
                    Box(Modifier.alpha(if (canSend) 1f else 0.5f).heightIn(min = 46.dp).clip(RoundedCornerShape(16.dp)).background(C.ac)
                        .tap(canSend) { vm.sendChat() }.padding(horizontal = 18.dp),
                        contentAlignment = Alignment.Center) {
                        Tx(vm.tr(L.chatSend), 16.sp, 700, Color.White)
                    }
                    MicButton(vm)
                    CallButton(vm)
                }
            }
        }
        // Drawn over the chat while a voice call is on; it draws nothing when callState is empty.
        VoiceCall(vm)
    }
}

internal const val IC_MIC = "M12 3a3 3 0 0 1 3 3v6a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3zM5.5 11a6.5 6.5 0 0 0 13 0M12 17.5V21M9 21h6"
internal const val IC_MIC_OFF = "M3 3l18 18M9 9v3a3 3 0 0 0 5.1 2.1M15 9.3V6a3 3 0 0 0-5.7-1.3M5.5 11a6.5 6.5 0 0 0 10.7 5M18.5 11a6.5 6.5 0 0 1-.5 2.5M12 17.5V21M9 21h6"

private const val IC_PHONE = "M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a1 1 0 0 1-1 1A15 15 0 0 1 4 5a1 1 0 0 1 1-1z"
private const val IC_PLAY = "M8 5.5v13l10.5-6.5L8 5.5z"
private const val IC_PAUSE = "M9 5.5v13M15 5.5v13"

/*
 * Renders a single voice-message row for the chat. It reads the view model's playing and loading
 * ids to pick the row's state, and a tap hands the message back to the view model to play. One
 * endless phase animation drives both the badge bob and the waveform bars, but only while this
 * message is the one playing.
 */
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
                else if (active) Ico(IC_PAUSE, 18.dp, Brand.navy, 3f)
                else Ico(IC_PLAY, 18.dp, Brand.navy, 2.4f)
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

/*
 * Draws a pill-shaped audio control for one reply. Every tap goes to vm.playAudio(id), and the
 * icon and label are derived from vm.playId and vm.audioLoading.
 */
@Composable
fun PlayBtn(vm: Vm, id: String) {
  val c = localC.current
  // Both flags compare shared view-model fields with this id, so only the matching button shows as
  // playing or loading; all others stay idle.
  val playing = vm.playId == id
  val loading = vm.audioLoading == id
  // Clip precedes background so the fill is rounded, and tap precedes the inner padding so the
  // padded area also receives taps.
  Row(
    Modifier
      .padding(top = 8.dp)
      .clip(RoundedCornerShape(20.dp))
      .background(if (c.dark) Color.White.copy(alpha = 0.08f) else Brand.pillGoldBg)
      .border(1.dp, Brand.gold2, RoundedCornerShape(20.dp))
      .tap { vm.playAudio(id) }
      .padding(start = 4.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    Box(
      Modifier.size(30.dp).clip(CircleShape).background(Brand.goldBrush),
      contentAlignment = Alignment.Center,
    ) {
      // Loading is checked first, so the spinner wins even if this id also matches playId.
      when {
        loading -> Spinner(16.dp, Brand.navy, Brand.navy.copy(alpha = 0.25f), 2.dp)
        playing -> Ico(IC_PAUSE, 16.dp, Brand.navy, 3f)
        else -> Ico(IC_PLAY, 16.dp, Brand.navy, 2.4f)
      }
    }
    // The label checks playing before loading, then falls back to the listen prompt.
    Tx(
      vm.tr(
        if (playing) T("Pause", "إيقاف")
        else if (loading) T("Loading…", "بيحمّل…")
        else T("Listen to the reply", "اسمع الرد"),
      ),
      13.sp,
      700,
      if (c.dark) Brand.gold1 else Brand.pillGoldFg,
    )
  }
}

/*
 * Builds the chat screen's welcome card. It reads the signed-in profile from vm for a first name,
 * picks a morning or evening text pair, and lets vm.tr choose the language. Compose then lays the
 * card out against the row's end, capped at 86% of the available width, with colours from LocalC
 * so the tints follow c.dark.
 */
// Welcome greeting: works out a greeting from the user's first name and the
// time of day, then draws it with the assistant's intro in a card.
@Composable
fun Welcome(vm: Vm) {
    val c: SnColors = LocalC.current
    // The hour is read only when this composable runs, so the greeting changes only on a later
    // recomposition.
    val hour = LocalTime.now().hour
    // Hours 0 to 11 count as morning, so 12:00 onward gives the evening text.
    val morning = hour < 12
    // A null profile or missing name gives an empty string; for "  A  B" trim gives "A  B", split
    // on single spaces gives ["A", "", "B"], and the first non-empty piece "A" is kept.
    val firstName = (((vm.me?.str("name") ?: "")).trim()).split(" ").firstOrNull { it.isNotEmpty() } ?: ""
    val greetArA = if (firstName.isNotEmpty()) "يا $firstName" else "يا فندم"
    // With an empty name the English text becomes "Good morning  🌹", and replace collapses the
    // doubled space to one.
    val greet = vm.tr(
        if (morning) T("Good morning $firstName 🌹".replace("  ", " "), "صباح الخير $greetArA 🌹")
        else T("Good evening $firstName 🌹".replace("  ", " "), "مساء الخير $greetArA 🌹")
    )
    val prompt = vm.tr(T(
        "I'm the smart assistant from Nova Link. Tell me how I can help you.",
        "أنا المساعد الذكي من شركة نوفا لينك، قولّي أقدر أساعد حضرتك إزاي؟"
    ))
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The cap comes from the measured width, so 400dp available gives a bubble of at most
        // 344dp.
        val bubbleWidth = maxWidth * 0.86f
        val shape18 = RoundedCornerShape(18.dp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Shadow comes before clip so the shadow is not cut off, and clip comes before
            // background so the fill follows the rounded corners; padding is last, so it sits
            // inside the border.
            Column(
                Modifier
                    .widthIn(max = bubbleWidth)
                    .shadow(6.dp, shape18, ambientColor = Color(0x330B1533), spotColor = Color(0x330B1533))
                    .clip(shape18)
                    .background(c.card)
                    .border(1.5.dp, Brand.gold1, shape18)
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A 15dp corner radius on a 30dp box makes the badge a circle.
                    Box(Modifier.size(30.dp).clip(RoundedCornerShape(15.dp)).background(Color(0xFFFFE4EC)), contentAlignment = Alignment.Center) {
                        Tx("🌹", 16.sp, 500, lineHeight = 18.sp)
                    }
                    Tx(greet, 16.sp, 800, Color(if (c.dark) 0xFFFF8FB8 else 0xFFB0124F))
                }
                Tx(prompt, 15.sp, 500, c.ink, lineHeight = 24.sp)
            }
        }
    }
}

/*
 * Draws a round navy call button that checks the microphone permission each time it is tapped and
 * passes the result to vm.openCall; it never asks for the permission itself.
 */
@Composable
private fun CallButton(vm: Vm) {
    val ctx = LocalContext.current
    Box(
        Modifier.size(46.dp).shadow(4.dp, CircleShape).clip(CircleShape).background(Brand.navy)
            .tap {
                // The check runs inside the tap handler rather than at composition, so a
                // permission granted after the screen appears is seen on the next tap.
                val mic = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                // A denied permission reaches openCall as false; what follows is up to Vm.
                vm.openCall(mic)
            },
        contentAlignment = Alignment.Center,
    ) {
        Ico(
            IC_PHONE,
            22.dp,
            Brand.gold1,
            2.2f,
        )
    }
}
