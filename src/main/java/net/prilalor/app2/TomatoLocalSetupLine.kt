/*
 * Points the router's PPPoE connection at the given service username and password, then waits
 * until the router reports that username back. It reads the nvram map first and stops unless
 * wireless security is on and the current SSID equals ssid. It then posts one form that commits
 * the change and sets a fixed time zone.
 */
package net.prilalor.app2

import android.content.Context
import kotlinx.coroutines.delay

/** توجيه الراوتر ناحية خط مختلف (يوزر+باس الخدمة) بعد تغيير الشبكة. */
suspend fun tomatoSetupLine(user: String, pass: String, app: Context, ssid: String) {
    if (user.isBlank() || pass.isBlank()) {
        throw Exception("مقدرتش أجيب بيانات الدخول للخدمة — جرّب تاني")
    }
    val u = TomatoLocal.where(app)
    val n = TomatoLocal.nvram(u)
    val sec = (n["wl0_security_mode"] ?: "").ifBlank { n["wl_security_mode"] ?: "" }
    // An empty or disabled security mode, or any SSID other than ssid, stops the run before
    // anything is posted.
    if (sec.isEmpty() || sec == "disabled" || TomatoLocal.ssidOf(n) != ssid) {
        throw Exception("وصّل موبايلك بالشبكة الجديدة «$ssid» الأول")
    }
    TomatoLocal.guard(u, n, user)
    val id = TomatoLocal.idOf(u, n)
    val f = linkedMapOf(
        "_http_id" to id, "_commit" to "1", "_service" to "*", "_nextwait" to "15",
        "wan_proto" to "pppoe",
        "ppp_username" to user.trim(), "ppp_passwd" to pass,
        "ppp_demand" to "0", "ppp_service" to "",
        "tm_sel" to "custom", "tm_tz" to "EET-2EEST,M4.5.5/0,M10.5.4/23", "tm_dst" to "1",
    )
    // The wan_-prefixed PPP keys are added only when nvram already has wan_ppp_username.
    if (n.containsKey("wan_ppp_username")) {
        f["wan_proto"] = "pppoe"; f["wan_ppp_username"] = user.trim(); f["wan_ppp_passwd"] = pass; f["wan_ppp_demand"] = "0"
    }
    TomatoLocal.post(u, id, f)
    // تأكيد: الراوتر حفظ يوزر الخدمة الجديد
    repeat(12) {
        delay(4000)
        try {
            val nn = TomatoLocal.nvram(TomatoLocal.where(app))
            if (TomatoLocal.pppUserOf(nn).equals(user.trim(), true)) return
        } catch (_: Throwable) {}
    }
    throw Exception("مقدرتش أتأكد إن الراوتر حفظ — اتأكد إنك على الشبكة «$ssid» ودوس «كمّل» تاني")
}
