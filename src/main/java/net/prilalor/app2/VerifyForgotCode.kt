package net.prilalor.app2

import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun Vm.verifyForgotCode() {
    // Submits username, code and the new password in one call.
    try {
        val r = api.call(
            "forgot/verify",
            JSONObject()
                .put("Username", fgWho())
                .put("Code", fgCode.trim())
                .put("NewPassword", fgNew),
        )
        fgBusy = false
        // The typed secrets are cleared as soon as the call succeeds, whether or not the server
        // logs in.
        pass = ""
        fgCode = ""
        fgNew = ""
        fgNew2 = ""
        fgShow = false
        // Falls back to the typed username when the reply has none.
        val uname = r.str("username").ifEmpty { fgWho() }
        user = uname
        celebrate(true, tr(T("Your new password was created successfully", "تم إنشاء الباسورد الجديد بنجاح")))
        // Without logged_in, the flow closes and the username stays filled in for a manual login.
        if (!r.truthy("logged_in")) {
            fgStage = ""
            fgMsg = ""
            forgotOpen = false
            return
        }
        if (remember) ui.edit().putString("lastUser", uname).apply()
        // The server logged the user in: close the flow and load the account.
        fgStage = ""
        fgUser = ""
        fgMsg = ""
        forgotOpen = false
        forgetUser()
        // Waits 1.7 s after the celebration before loading the account.
        delay(1700)
        load()
    } catch (e: ApiError) {
        fgBusy = false
        fgErr = e.message ?: GENERIC
    }
}
