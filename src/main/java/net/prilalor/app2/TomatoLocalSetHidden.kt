/*
 * Hides or shows the network name on every radio by posting the closed flag under "wl_closed" and
 * each "<radio>_closed" key. It then reads the settings back and throws if the router did not keep
 * the value.
 */
package net.prilalor.app2

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * إخفاء/إظهار الشبكة — كل الراديوهات (wl_closed + <radio>_closed).
 * بعد الحفظ بنقرأ الـ nvram تاني لتأكيد إن القيمة الجديدة اتطبقت.
 */
@Throws(Exception::class)
suspend fun TomatoLocal.setHidden(app: Context, user: String, hide: Boolean): Unit = withContext(Dispatchers.IO) {
    val w = where(app)
    val nv = nvram(w)
    mustBeHis(nv, user)
    val v = if (hide) "1" else "0"
    val d = linkedMapOf(
        "_http_id" to (nv["http_id"] ?: ""),
        "_commit" to "1", "_service" to "wireless-restart", "_nextwait" to "8",
        "wl_closed" to v,
    )
    for (r in radios(nv)) d["${r}_closed"] = v
    post(w, nv["http_id"] ?: "", d)
    // A null read-back throws even though the post was already sent, so the change may still have
    // been applied.
    val after = readBack(app, user)
        ?: throw Exception("اتبعت للراوتر، والواي فاي لسه بيرجع — افتح الصفحة تاني بعد دقيقة واتأكد")
    // "wl0_closed" is checked first, and "wl_closed" only when it is blank. A value of "1" means
    // hidden.
    val isHidden = (after["wl0_closed"].orEmpty().ifBlank { after["wl_closed"].orEmpty() }) == "1"
    if (isHidden != hide) throw Exception("الراوتر ما حفظش — جرّب تاني")
}
