/*
 * Reports whether the main radio is hidden: wl0_closed is read, wl_closed is used when it is
 * blank, and only "1" counts as true.
 */
package net.prilalor.app2

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TomatoLocal.hiddenState(app: Context, user: String): Boolean = withContext(Dispatchers.IO) {
    val ctx = where(app)
    val nv = nvram(ctx)
    mustBeHis(nv, user)
    (nv["wl0_closed"] ?: "").ifBlank { nv["wl_closed"] ?: "" } == "1"
}
