package net.prilalor.app2

import kotlinx.coroutines.delay

// === Loops ===
internal suspend fun Vm.startAuto() {
    // reload right away if the last load is older than a minute
    if (inApp && System.currentTimeMillis() - at > 60000) load(true)
    // Reloads every minute, but only while in the app with no sheet open.
    while (true) { delay(60000); if (inApp && sheet.isEmpty()) load(true) }
}
