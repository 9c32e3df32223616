/*
 * Reads the router's nvram on the IO dispatcher. It calls mustBeHis with the user before building
 * a Guest from the guest-network keys of the first radio.
 */
package net.prilalor.app2

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.prilalor.app2.TomatoLocal.Guest

/**
 * قراءة حالة شبكة الضيوف (wl0.1_…) من الراوتر.
 */
suspend fun TomatoLocal.guestInfo(app: Context, user: String): Guest = withContext(Dispatchers.IO) {
    val ctx = where(app)
    val nv = nvram(ctx)
    mustBeHis(nv, user)
    // Falls back to wl0 when radios returns nothing, so base becomes wl0.1 and keys read like
    // wl0.1_ssid.
    val base = (radios(nv).firstOrNull() ?: "wl0") + ".1"
    // Missing keys read as empty, so on is true only for exactly "1", and supported depends only
    // on http_id being present.
    Guest(
        on = (nv["${base}_bss_enabled"] ?: "") == "1",
        ssid = nv["${base}_ssid"] ?: "",
        pass = nv["${base}_wpa_psk"] ?: "",
        supported = nv.containsKey("http_id")
    )
}
