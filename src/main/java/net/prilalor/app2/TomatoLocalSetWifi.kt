package net.prilalor.app2

import android.content.Context
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.delay

/** Changes the Wi-Fi password. If the router drops the connection before it
 *  answers, the result is PROBABLY_OK; otherwise the new password is read back. */
suspend fun setWifiBody(
    app: Context,
    user: String,
    pass: String,
): TomatoLocal.SetResult {
    val base = TomatoLocal.where(app)
    val h = TomatoLocal.nvram(base); TomatoLocal.mustBeHis(h, user)
    // Keep the security family the router already runs (wpa/wpa2/both);
    // disabled or WEP become WPA2.
    val modeIn = h["wl0_security_mode"].orEmpty().ifBlank { "wpa2_personal" }
        .let { if (it == "disabled" || it == "wep") "wpa2_personal" else it }
    val familyAkm = mapOf(
        "wpa_personal" to "psk", "wpa2_personal" to "psk2", "wpaX_personal" to "psk psk2"
    )
    // Any family without a known akm, such as an enterprise mode, falls back to WPA2 so the PSK
    // fields below still apply.
    val mode = if (modeIn in familyAkm) modeIn else "wpa2_personal"
    val akm = familyAkm[mode].orEmpty()
    val fields = linkedMapOf(
        "_http_id" to (h["http_id"] ?: ""),
        "_commit" to "1",
        "_service" to "wireless-restart",
        "_nextwait" to "8",
        "wl0_ssid" to TomatoLocal.ssidOf(h),
        "wl0_security_mode" to mode,
        "wl0_akm" to akm,
        "wl0_crypto" to "aes",
        "wl0_wpa_psk" to pass,
        "wl0_radio" to "1",
    )
    // Mirror the settings onto the second band when it exists.
    val has5g = !h["wl1_ssid"].isNullOrEmpty() || "wl1_radio" in h
    // A second band counts as present if it has a non-empty SSID or reports a radio key at all.
    if (has5g) {
        fields["wl1_security_mode"] = mode
        fields["wl1_akm"] = akm
        fields["wl1_crypto"] = "aes"
        fields["wl1_wpa_psk"] = pass
        // The second band's SSID is sent only when non-empty, so a blank value never overwrites
        // it.
        h["wl1_ssid"]?.takeIf { it.isNotEmpty() }?.let { fields["wl1_ssid"] = it }
    }
    val (code) = try {
        TomatoLocal.call(base, "POST", "/tomato.cgi?_http_id=" + URLEncoder.encode(h["http_id"] ?: "", "UTF-8"), fields, 15_000)
    } catch (e: TomatoLocal.SentNoAnswer) {
        // SentNoAnswer is caught before the general IOException, so a dropped link after sending
        // is not reported as a failure.
        return TomatoLocal.SetResult.PROBABLY_OK  // the router dropped the link before it answered
    } catch (e: IOException) {
        throw Exception("الراوتر ما ردّش — ما اتغيّرش حاجة، جرّب تاني")
    }
    when {
        code == 401 -> throw TomatoLocal.NotLocal("auth")
        code >= 400 -> throw Exception("الراوتر رفض التغيير ($code)")
    }
    // The wireless restart takes a few seconds, and reading back too early can return the old
    // password.
    delay(6_000)
    val h2 = try {
        TomatoLocal.nvram(base)
    } catch (e: Exception) {
        return TomatoLocal.SetResult.PROBABLY_OK  // can't read back: the post succeeded
    }
    // Falls back to the unprefixed key when the wl0_ value is blank.
    val got = (h2["wl0_wpa_psk"] ?: "").ifBlank { h2["wl_wpa_psk"] ?: "" }
    if (got != pass)
        throw Exception("الراوتر ما حفظش الباسورد الجديد — جرّب تاني")
    return TomatoLocal.SetResult.OK
}
