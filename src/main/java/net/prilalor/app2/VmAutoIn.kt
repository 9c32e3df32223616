package net.prilalor.app2

/**
 * Auto-login: asks the panel for the current user (`me?auto=1`).
 *  • Success → forget the stored user and reload.
 *  • API error → show its message (or a generic one) on the login screen.
 */
internal suspend fun Vm.autoInBody() {
    try {
        api.call("me?auto=1")
        // Cleared on both the success and ApiError paths before any further work.
        busyAuto = false
        forgetUser()
        load()
    } catch (e: ApiError) {
        busyAuto = false
        loginErr = e.message ?: GENERIC
    }
}
