/*
 * Sets the maximum client count on every radio, then reads it back to confirm. It refuses routers
 * whose wfOf result has maxKnown false.
 */
package net.prilalor.app2

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * تغيير الحد الأقصى للأجهزة (Tomato maxassoc). محتاج الراوتر يعرضه أصلاً.
 */
@Throws(Exception::class)
suspend fun TomatoLocal.setMaxAssoc(n: Int, app: Context, user: String): Unit = withContext(Dispatchers.IO) {
    // Checked before any router access, so 0 or 129 throws without contacting the router.
    if (n !in 1..128) throw Exception("العدد لازم من 1 لـ 128")
    val w = where(app)
    val nv = filterNv(w)
    mustBeHis(nv, user)
    if (!wfOf(nv).maxKnown) throw Exception("الراوتر ده ما بيدعمش تحديد عدد الأجهزة")
    val d = linkedMapOf(
        "_http_id" to (nv["http_id"] ?: ""),
        "_commit" to "1", "_service" to "wireless-restart", "_nextwait" to "8",
        "wl_maxassoc" to n.toString(),
    )
    for (r in radios(nv)) d["${r}_maxassoc"] = n.toString()
    post(w, nv["http_id"] ?: "", d)
    val after = readBack(app, user)
        ?: throw Exception("اتبعت للراوتر، والواي فاي لسه بيرجع — افتح الصفحة تاني بعد دقيقة واتأكد")
    // The saved value must equal n exactly, so a router that clamps 128 down to 64 still throws.
    if (wfOf(after).max != n) throw Exception("الراوتر ما حفظش العدد — جرّب تاني")
}
