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
import androidx.compose.foundation.lazy.items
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

@Composable fun ChatScreen(vm: Vm) {
    val C = localC.current
    val chat = vm.chat
    val listState = rememberLazyListState()
    val hasHeader = true
    // Extra list items after the messages, used for the scroll target
    val extra = (if (chat.isEmpty()) 1 else 0) + (if (vm.chatTyping) 1 else 0)
    // Auto-scroll to the latest item when chatScroll or the message count changes
    LaunchedEffect(vm.chatScroll, chat.size) {
        // The effect restarts only when its keys change, so it uses the extra value captured at
        // that moment, and toggling chatTyping alone does not rescroll. For example, 3 messages
        // with chatTyping set give extra 1, itemCount 4 and scrollToItem(3).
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
                if (hasHeader) item(key = "welcome") { ChatWelcome(vm) }
                // Keys come from object identity rather than content, so two messages with the
                // same text still get separate items.
                items(chat, key = { System.identityHashCode(it) }) { msg ->
                    ChatMessageItem(msg, vm, C)
                }
                if (vm.chatTyping) item(key = "typing") { ChatTyping(vm) }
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
                }
            }
        }
    }
}

private const val IC_MIC = "M12 3a3 3 0 0 1 3 3v6a3 3 0 0 1-6 0V6a3 3 0 0 1 3-3zM5.5 11a6.5 6.5 0 0 0 13 0M12 17.5V21M9 21h6"
private const val IC_MIC_OFF = "M3 3l18 18M9 9v3a3 3 0 0 0 5.1 2.1M15 9.3V6a3 3 0 0 0-5.7-1.3M5.5 11a6.5 6.5 0 0 0 10.7 5M18.5 11a6.5 6.5 0 0 1-.5 2.5M12 17.5V21M9 21h6"

private const val IC_PHONE = "M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a1 1 0 0 1-1 1A15 15 0 0 1 4 5a1 1 0 0 1 1-1z"
private const val IC_PLAY = "M8 5.5v13l10.5-6.5L8 5.5z"
private const val IC_PAUSE = "M9 5.5v13M15 5.5v13"
