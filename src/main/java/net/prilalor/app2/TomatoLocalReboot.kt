/*
 * Posts a reboot request to tomato.cgi after mustBeHis. It sends the nvram http_id both in the
 * query and as a form field, and the HTTP status decides whether it returns or throws.
 */
package net.prilalor.app2

import android.content.Context

import java.io.IOException
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.prilalor.app2.TomatoLocal.NotLocal
import net.prilalor.app2.TomatoLocal.SentNoAnswer

suspend fun TomatoLocal.reboot(app: Context, user: String): Unit = withContext(Dispatchers.IO) {
    val ctx = where(app)
    val nv = nvram(ctx)
    mustBeHis(nv, user)
    // A missing http_id is sent as an empty string; the query copy is URL-encoded.
    val hid = nv["http_id"] ?: ""
    val body = linkedMapOf(
        "_reboot" to "1",
        "_nvset" to "0",
        "_commit" to "0",
        "_http_id" to hid
    )
    val code = try {
        call(ctx, "POST", "/tomato.cgi?_http_id=${URLEncoder.encode(hid, "UTF-8")}", body, 8000).first
    } catch (e: SentNoAnswer) {
        return@withContext
    } catch (e: IOException) {
        // Any other IOException becomes a generic no-reply error.
        throw Exception("الراوتر ما ردّش — جرّب تاني")
    }
    when {
        // 401 maps to NotLocal("auth"); any other status of 400 or above throws; lower codes
        // return normally.
        code == 401 -> throw NotLocal("auth")
        code >= 400 -> throw Exception("الراوتر رفض إعادة التشغيل ($code)")
        else -> Unit
    }
}
