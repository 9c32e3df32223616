package net.prilalor.app2

import org.json.JSONObject

/**
 * AskPassword — checks that both new passwords match, then saves the new one.
 * Errors throw upward to the caller.
 */
internal suspend fun Vm.askPassword(form: Map<String, String>) {
    // The mismatch is caught before any request, so it never reaches the server.
    if (form["p1"].orEmpty() != form["p2"].orEmpty()) throw Exception("الباسوردين مش زي بعض")
    api.call("password", JSONObject()
        .put("Old", form["old"].orEmpty())
        .put("Password", form["p1"].orEmpty()))
    // The sheet closes only after the save call returns without throwing.
    sheet = ""
    celebrate(true)
    say(T(
        "Saved — sign in with the new password from now on",
        "اتحفظ — من دلوقتي هتدخل بالباسورد الجديد",
    ))
}
