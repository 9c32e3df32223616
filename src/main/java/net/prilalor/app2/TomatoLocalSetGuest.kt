/*
 * Turns a guest wireless network on or off on a Tomato router. The interface is "<first radio>.1",
 * or "wl0.1" when radios returns nothing. Input is validated first, then settings are read and
 * mustBeHis is checked before one post, whose result is returned.
 */
package net.prilalor.app2

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * VIF الضيوف (Tomato vifs).
 */
@Throws(Exception::class)
suspend fun TomatoLocal.setGuest(
    on: Boolean, ssid: String, pass: String,
    app: Context, user: String,
): Boolean = withContext(Dispatchers.IO) {
    if (on) {
        if (ssid.isBlank() || ssid.length > 32) throw Exception("اسم شبكة الضيوف لازم من 1 لـ 32 حرف")
        // An empty password is allowed and gives an open network, while lengths 1 to 7 are
        // rejected, so "abc" throws.
        if (pass.isNotEmpty() && pass.length !in 8..63)
            throw Exception("باسورد الضيوف لازم من 8 لـ 63 حرف (أو سيبه فاضي للشبكة المفتوحة)")
    }
    val w = where(app)
    val nv = nvram(w)
    mustBeHis(nv, user)
    val parent = radios(nv).firstOrNull() ?: "wl0"
    val vif = "$parent.1"
    // Splits on spaces and drops blanks, so "wl0.1  wl0.2" yields two entries.
    val vifs = (nv["${parent}_vifs"] ?: "")
        .split(' ').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
    val d = linkedMapOf(
        "_http_id" to (nv["http_id"] ?: ""),
        "_commit" to "1", "_service" to "wireless-restart", "_nextwait" to "10",
    )
    if (on) {
        // Skips the add when the guest interface is already listed, so the list never holds it
        // twice.
        if (vif !in vifs) vifs += vif
        d["${vif}_bss_enabled"] = "1"
        d["${vif}_ssid"] = ssid
        d["${vif}_closed"] = "0"
        d["${vif}_ap_isolate"] = "1"
        d["${vif}_mode"] = "ap"
        // Validation has already rejected lengths 1 to 7 and 64+, so when on, only an empty
        // password reaches the else branch.
        if (pass.length in 8..63) {
            d["${vif}_security_mode"] = "wpa2_personal"
            d["${vif}_akm"] = "psk2"
            d["${vif}_crypto"] = "aes"
            d["${vif}_wpa_psk"] = pass
        } else {
            d["${vif}_security_mode"] = "disabled"
        }
    } else {
        // Turning off only unlists and disables the interface, leaving its stored ssid and
        // security keys as they were.
        vifs.remove(vif)
        d["${vif}_bss_enabled"] = "0"
    }
    d["${parent}_vifs"] = vifs.joinToString(" ")
    post(w, nv["http_id"] ?: "", d)
}
