package net.prilalor.app2

import org.json.JSONObject

internal suspend fun Vm.sendForgotCode(who: String) {
    // `sent` says whether a code was sent; only then does the flow move on.
    try {
        val r = api.call("forgot", JSONObject().put("Username", who))
        // The message is stored even when no code was sent.
        fgMsg = r.str("message")
        fgBusy = false
        if (r.truthy("sent")) {
            fgStage = "sent"
        } else {
            // An empty server message falls back to the translated support hint.
            fgErr = r.str("message").ifEmpty {
                tr(T("We couldn't send a code now — call support", "مقدرناش نبعت كود دلوقتي — كلّم الدعم"))
            }
        }
    } catch (e: ApiError) {
        fgBusy = false
        fgErr = e.message ?: GENERIC
    }
}
