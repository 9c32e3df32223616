/*
 * Calls api with "chat" and passes truthy("on") to setChatOn, and any exception is swallowed.
 */
package net.prilalor.app2

suspend fun Vm.loadChatOn() {
    try {
        val j = api.call("chat")
        try {
            setChatOn(j.truthy("on"))
        } catch (_: Exception) {
        }
    } catch (_: Exception) {
    }
}
