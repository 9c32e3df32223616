package net.prilalor.app2

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SSID الأساسي — كل الراديوهات (wl_ssid + <radio>_ssid).
 * الباسورد ما بيتلمسش. نقرأ nvram الأول عشان http_id وأسماء الراديوهات.
 */
@Throws(Exception::class)
suspend fun TomatoLocal.setSsidName(ssid: String, app: Context, user: String): Boolean = withContext(Dispatchers.IO) {
    // length counts UTF-16 chars, not bytes.
    if (ssid.isBlank() || ssid.length > 32) throw Exception("اسم الشبكة لازم من 1 لـ 32 حرف")
    val w = where(app)
    val nv = nvram(w)
    mustBeHis(nv, user)
    val d = linkedMapOf<String, String>(
        "_http_id" to (nv["http_id"] ?: ""),
        "_commit" to "1", "_service" to "wireless-restart", "_nextwait" to "10",
        "wl_ssid" to ssid,
    )
    // Every radio gets the same SSID. No password keys go into d, so the password stays as it was.
    for (r in radios(nv)) d["${r}_ssid"] = ssid
    post(w, nv["http_id"] ?: "", d)
}
