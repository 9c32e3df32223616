/*
 * Reads the router's nvram and returns its SSID once mustBeHis has checked it against user.
 */
package net.prilalor.app2

import android.content.Context

/** اسم الواي فاي الحالي. */
suspend fun tomatoSsid(app: Context, user: String): String {
    val u = TomatoLocal.where(app)
    val n = TomatoLocal.nvram(u)
    TomatoLocal.mustBeHis(n, user)
    return TomatoLocal.ssidOf(n)
}
