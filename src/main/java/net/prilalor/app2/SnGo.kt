/*
 * Waits for loading to end, then maps a chat key through CHATGO to a tab, the payment sheet or a
 * screen above home.
 */
package net.prilalor.app2

import kotlinx.coroutines.delay

// === Navigate to a chat's target button / nav ===
internal suspend fun Vm.snGo(k: String) {
    var g = 0
    // Polls at most 60 times, 500 ms apart: about 30 seconds.
    while ((cur == "loading" || cur == "err" || me == null) && g++ < 60) delay(500)
    if (cur == "login" || cur == "setpass") return
    val t = CHATGO[k] ?: return
    when {
        t.first == "send" -> return
        t.first == "tab" -> tabTo(t.second)
        t.second == "pay" -> { stack = listOf("home"); sheet = ""; openPay() }
        else -> { stack = listOf("home", t.second); sheet = "" }
    }
}
