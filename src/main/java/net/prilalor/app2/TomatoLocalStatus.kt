/*
 * Builds a Status from nvram after mustBeHis checks user. Model and hidden each read a wl0 or
 * t_model_name key first and fall back to a second key when blank.
 */
package net.prilalor.app2

import android.content.Context

/** حالة الراوتر للفحص (الموديل + اسم الشبكة + مخفية ولا لأ). */
suspend fun tomatoStatus(app: Context, user: String): TomatoLocal.Status {
    val u = TomatoLocal.where(app)
    val n = TomatoLocal.nvram(u)
    TomatoLocal.mustBeHis(n, user)
    return TomatoLocal.Status(
        model = (n["t_model_name"] ?: "").ifBlank { n["t_model"] ?: "" },
        ssid = TomatoLocal.ssidOf(n),
        hidden = (n["wl0_closed"] ?: "").ifBlank { n["wl_closed"] ?: "" } == "1",
    )
}
