/*
 * Posts a text or voice chat message, then reloads the chat; every failure path clears chatBusy,
 * and cancellation is rethrown after that.
 */
package net.prilalor.app2

import java.util.concurrent.CancellationException

import org.json.JSONObject

suspend fun Vm.sendChat(t: String, voice: Boolean, secs: Int, fixed: String?, before: Set<String>) {
    try {
        val b = JSONObject().put("Text", t)
        if (voice) b.put("Voice", true)
        val r = api.call("chat", b)
        // The recording length is stored under the returned message id, only for voice with
        // positive seconds.
        if (voice && secs > 0) voiceSecs[str(r, "id")] = secs
        // A fixed text leaves the typed draft in place.
        if (!voice && fixed == null) chatTxt = ""
        voiceWait = if (voice) before else null
        chatBusy = false; chatTyping = true
        loadChat(true)
    } catch (e: ApiError) {
        chatBusy = false
        // The message is shown inline only when fail returns false.
        if (!fail(e)) chatErr = e.message ?: GENERIC
    } catch (e: CancellationException) { chatBusy = false; throw e }
    catch (e: Throwable) { chatBusy = false; chatErr = tr(T("Couldn't send — try again", "مقدرتش أبعت — جرّب تاني")) }
}
