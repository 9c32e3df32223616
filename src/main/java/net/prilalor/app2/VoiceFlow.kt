/*
 * Listens once, sends the transcript as chat with its duration in whole seconds, and clears
 * recState on every path.
 */
package net.prilalor.app2

/** Voice → STT → sendChat. Cancellable: if user cancelled, abort silently. */
internal suspend fun Vm.voiceFlow() {
    val t0 = System.currentTimeMillis()
    val text = listenOnce(60_000)
    // Truncated, minimum one: 2900 ms gives 2, 400 ms gives 1.
    val dur = ((System.currentTimeMillis() - t0) / 1000).toInt().coerceAtLeast(1)
    if (recCancel) { recState = ""; return }
    if (text.isBlank()) {
        recState = ""
        say(T("I didn't hear anything — try again", "ما سمعتش حاجة — جرّب تاني"))
        return
    }
    recState = "send"
    sendChat(text, dur = dur)
    recState = ""
}
