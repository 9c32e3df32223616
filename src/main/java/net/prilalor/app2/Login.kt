/*
 * Sends the trimmed username and password to login; on success it clears the password and reloads,
 * and on ApiError it reports the message.
 */
package net.prilalor.app2

import org.json.JSONObject

suspend fun Vm.login() {
    try {
        api.call("login", JSONObject().put("Username", user.trim()).put("Password", pass))
        busy = false; pass = ""; showPass = false
        if (remember) ui.edit().putString("lastUser", user.trim()).apply()
        forgetUser()
        load()
    } catch (e: ApiError) {
        busy = false; loginErr = e.message ?: GENERIC; celebrate(false, loginErr)
    }
}
