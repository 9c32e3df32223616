/*
 * Requests logout, ignores any failure, and clears cookies either way.
 */
package net.prilalor.app2

import org.json.JSONObject

suspend fun Vm.logout() {
    try { api.call("logout", JSONObject()) } catch (e: Exception) {}
    api.clearCookies()
}
