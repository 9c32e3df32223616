package net.prilalor.app2

import kotlinx.coroutines.delay

/**
 * Waits briefly, then reloads the data of the page on screen so its list updates in place.
 * Does nothing while the app is not in the foreground.
 */
internal suspend fun Vm.refreshCurrentPage() {
    delay(1500)
    // Checked after the delay, so leaving the foreground during the wait skips the reload.
    if (!fg) return
    when (cur) {
        "router" -> loadRouterStatus()
        "share" -> loadShare()
        "control" -> loadControl()
        "devices" -> loadDevices()
        else -> Unit
    }
}
