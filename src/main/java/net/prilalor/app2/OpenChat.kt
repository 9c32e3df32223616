/*
 * Loads chat, then repeats every 1.5 s (0.5 s while chatTyping), refreshing when fg is set, until
 * cur leaves "chat".
 */
package net.prilalor.app2

import kotlinx.coroutines.delay

suspend fun Vm.openChat() {
    loadChat(true)
    while (cur == "chat") {
        delay(if (chatTyping) 500L else 1500L)
        if (cur != "chat") break
        if (fg) loadChat(false)
    }
    voiceWait = null; stopAudio()
}
