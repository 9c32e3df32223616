/*
 * Sends the new password in sp1 to the server, then clears both fields, celebrates and reloads;
 * API errors are shown inline.
 */
package net.prilalor.app2

import org.json.JSONObject

suspend fun Vm.savePass() {
    try {
        api.call("password", JSONObject().put("Password", sp1))
        spBusy = false; sp1 = ""; sp2 = ""; stack = listOf("loading")
        celebrate(true)
        say(T("Saved — from now on you sign in with the new password", "اتحفظ — من دلوقتي هتدخل بالباسورد الجديد"))
        load()
    } catch (e: ApiError) {
        // A 401 goes to fail and returns before spBusy is reset.
        if (e.code == 401) { fail(e); return }
        spBusy = false
        spErr = e.message ?: GENERIC
        celebrate(false, spErr)
    }
}
