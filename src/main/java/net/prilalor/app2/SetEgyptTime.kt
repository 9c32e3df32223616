/*
 * Sets the router's timezone through its web form: after the ownership check, a GET of the time
 * page yields the http_id token, a POST sends the timezone fields and asks for an NTP client
 * restart, then after a pause the page is read again and tm_tz must match.
 */
package net.prilalor.app2

import android.content.Context
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.delay

/** Set router timezone to Egypt (EET/EEST) + DST and restart NTP, via its web UI. */
suspend fun setEgyptTime(app: Context, user: String) {
    val where = TomatoLocal.where(app)
    val nv = TomatoLocal.nvram(where)
    TomatoLocal.mustBeHis(nv, user)
    // fetch CSRF
    val r = try { TomatoLocal.call(where, "GET", "/basic-time.asp") } catch (e: IOException) { throw Exception("الراوتر مش بيرد — جرّب تاني") }
    if (r.first == 401) throw TomatoLocal.NotLocal("auth")
    // Each match gives the nvram name in group 1 and its value in group 2; a missing http_id
    // leaves an empty string.
    val httpId = TomatoLocal.reNvram.findAll(r.second).firstOrNull { it.groupValues[1] == "http_id" }?.groupValues?.get(2).orEmpty()
    if (r.first != 200 || httpId.isEmpty()) throw Exception("مقدرتش أفتح صفحة التوقيت في الراوتر")
    // Egypt EET (UTC+2) + DST from the last Friday of April to the last Thursday of October.
    val tz = "EET-2EEST,M4.5.5/0,M10.5.4/23"
    val fields = linkedMapOf(
        "_http_id" to httpId, "_commit" to "1", "_service" to "ntpc-restart",
        "tm_sel" to "custom", "tm_tz" to tz, "tm_dst" to "1",
    )
    val postUrl = "/tomato.cgi?_http_id=" + URLEncoder.encode(httpId, "UTF-8")
    val s = try { TomatoLocal.call(where, "POST", postUrl, fields, 15_000).first } catch (e: IOException) { throw Exception("الراوتر ما ردّش — جرّب تاني") }
    if (s == 401) throw TomatoLocal.NotLocal("auth")
    if (s >= 400) throw Exception("الراوتر رفض التغيير ($s)")
    // verify after restart
    delay(1_500)
    // Any failure while re-reading counts as an empty value, so it ends in the not-saved error.
    val got = try {
        val r2 = TomatoLocal.call(where, "GET", "/basic-time.asp")
        if (r2.first == 200) TomatoLocal.reNvram.findAll(r2.second).firstOrNull { it.groupValues[1] == "tm_tz" }?.groupValues?.get(2).orEmpty() else ""
    } catch (_: Throwable) { "" }
    if (got != tz) throw Exception("الراوتر ما حفظش التوقيت — جرّب تاني")
}

/**
 * Has no server branch, unlike setBlocked.
 */
suspend fun Vm.setEgyptTime() { setEgyptTime(app, str(me, "username")) }
