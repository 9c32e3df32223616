/*
 * Draws one chat row: it casts the entry at index to a JSON message, sets mine from dir, asks
 * vm.chatParse for body and keys, cuts a time suffix from at, then passes all of it to ChatBubble
 * in a full-width box.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.SnColors
import org.json.JSONObject

internal class ChatItemContent(
    private val items: List<Any>,
    private val vm: Vm,
    private val colors: SnColors,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry must be a JSONObject; any other type throws ClassCastException here.
        val m = items[index] as JSONObject
        val mine = str(m, "dir") == "in"
        val (body, keys) = vm.chatParse(m)
        val at = str(m, "at")
        // Keeps everything after the first 11 characters of at; an at of 11 or fewer characters
        // gives an empty time.
        val tm = if (at.length > 11) at.substring(11) else ""
        BoxWithConstraints(Modifier.fillMaxWidth()) { ChatBubble(vm, m, mine, colors, body, keys, tm) }
    }
}
