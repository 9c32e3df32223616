package net.prilalor.app2

import org.json.JSONObject

internal suspend fun Vm.checkForgotCode() {
    // Checks the code alone (empty NewPassword), then moves on to the "code" stage.
    try {
        // On ApiError the stage stays unchanged and only the error is shown.
        api.call(
            "forgot/verify",
            JSONObject()
                .put("Username", fgWho())
                .put("Code", fgCode.trim())
                .put("NewPassword", ""),
        )
        fgBusy = false
        fgStage = "code"
    } catch (e: ApiError) {
        fgBusy = false
        // Fallback text when the error carries no message.
        fgErr = e.message ?: GENERIC
    }
}
