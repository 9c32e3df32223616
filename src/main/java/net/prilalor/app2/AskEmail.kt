/*
 * Saves the trimmed email through the API, then closes the sheet, confirms, and reloads.
 */
package net.prilalor.app2

import org.json.JSONObject

internal suspend fun Vm.askEmail(form: Map<String, String>) {
    api.call("email", JSONObject().put("Email", form["email"].orEmpty().trim()))
    sheet = ""; celebrate(true)
    say(T("Saved", "اتحفظ"))
    load(true)
}
