/*
 * Returns the current SSID and passphrase once mustBeHis has checked user. It takes wl_wpa_psk
 * when wl0_wpa_psk is missing or blank.
 */
package net.prilalor.app2

import android.content.Context

/** بيانات الواي فاي للمشاركة. */
suspend fun tomatoShareInfo(app: Context, user: String): Pair<String, String> {
    val u = TomatoLocal.where(app)
    val n = TomatoLocal.nvram(u)
    TomatoLocal.mustBeHis(n, user)
    return TomatoLocal.ssidOf(n) to (n["wl0_wpa_psk"] ?: "").ifBlank { n["wl_wpa_psk"] ?: "" }
}
