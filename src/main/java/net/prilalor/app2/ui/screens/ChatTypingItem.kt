/*
 * Shows the small status line for the other side's activity in the chat list: it picks a literal
 * pair when vm.voiceWait is set, otherwise L.chatTyping, translates it through vm.tr, and draws it
 * at 13sp in the theme's muted color.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.LocalC as localC

internal class ChatTypingItem(private val vm: Vm) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val c = localC.current
        // A non-null voiceWait is the only condition that switches the text away from the typing
        // label.
        val msg = vm.tr(
            if (vm.voiceWait != null) T(
                "Recording a voice reply\u2026",
                "\u0628\u064a\u0633\u062c\u0651\u0644 \u0631\u062f \u0635\u0648\u062a\u064a\u2026",
            ) else L.chatTyping
        )
        Tx(msg, 13.sp, 600, c.mut, Modifier.padding(
            horizontal = 6.dp, vertical = 2.dp))
    }
}
