/*
 * Rejects an SSID outside 1 to 32 characters or a passphrase outside 8 to 63. It then sets each
 * radio the router lists to WPA2-PSK AES with that passphrase, posts with a wireless restart and
 * returns the post result.
 */
package net.prilalor.app2

import android.content.Context

/** يضبط اسم الواي فاي + الباسورد على كل الراديوهات. */
suspend fun tomatoSetupWifi(ssid: String, wpa: String, app: Context, user: String): Boolean {
    if (ssid.isBlank() || ssid.length > 32) {
        throw Exception("اسم الشبكة لازم من 1 لـ 32 حرف")
    }
    if (wpa.length !in 8..63) {
        throw Exception("باسورد الواي فاي لازم من 8 لـ 63 حرف")
    }
    val u = TomatoLocal.where(app)
    val n = TomatoLocal.nvram(u)
    TomatoLocal.guard(u, n, user)
    val id = TomatoLocal.idOf(u, n)
    val f = linkedMapOf(
        "_http_id" to id, "_commit" to "1", "_service" to "wireless-restart", "_nextwait" to "10",
    )
    for (r in TomatoLocal.radios(n)) {
        // Other radios get ssid plus -5G, cut to 32 characters. A 30-character name therefore ends
        // in -5.
        f["${r}_ssid"] = if (r == "wl0") ssid else "$ssid-5G".take(32)
        f["${r}_security_mode"] = "wpa2_personal"
        f["${r}_akm"] = "psk2"
        f["${r}_crypto"] = "aes"
        f["${r}_wpa_psk"] = wpa
        f["${r}_radio"] = "1"
    }
    return TomatoLocal.post(u, id, f)
}
