package net.prilalor.app2

import android.content.Context
import android.net.wifi.WifiManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.prilalor.app2.TomatoLocal.Ctx
import net.prilalor.app2.TomatoLocal.NotLocal
import net.prilalor.app2.TomatoLocal.RestoreInput

suspend fun TomatoLocal.restoreReset(inp: RestoreInput, app: Context, user: String): Boolean = withContext(Dispatchers.IO) {
    // Blank credentials stop the call before any network work.
    if (inp.pppUser.isBlank() || inp.pppPass.isBlank())
        throw Exception("مفيش بيانات خدمة محفوظة — كلّم الدعم")
    (app.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.let {
        if (!it.isWifiEnabled) throw NotLocal("شغّل الواي فاي الأول من فوق، وبعدين دوس الزر تاني", "nowifi")
    }
    // cb is handed back to releaseReset in finally.
    val (net, cb) = connectReset(app)
    try {
        // لو الراوتر عليه يوزر عميل تاني — ما نلمسوش
        val ctx = Ctx(net, "192.168.1.1")
        val nv = nvram(ctx)
        val u = pppUserOf(nv)
        // An empty PPP user counts as free; the match trims user and ignores case, so " abc "
        // matches "ABC".
        if (u.isNotEmpty() && !u.equals(user.trim(), ignoreCase = true))
            throw NotLocal("الراوتر ده عليه يوزر عميل تاني «${u}» — مش هلمسه. كلّم الدعم", "notmine")
        // The same id is placed in the body and passed to post.
        val id = idOf(ctx, nv)
        val body = linkedMapOf(
            "_http_id" to id,
            "_commit" to "1",
            "_service" to "*",
            "_nextwait" to "15",
            "wan_proto" to "pppoe",
            "ppp_username" to inp.pppUser.trim(),
            "ppp_passwd" to inp.pppPass,
            "ppp_demand" to "0",
            "ppp_service" to "",
            // منطقة زمنية ثابتة (EET مع التوقيت الصيفي)
            "tm_sel" to "custom",
            "tm_tz" to "EET-2EEST,M4.5.5/0,M10.5.4/23",
            "tm_dst" to "1",
            // الإدارة عن بعد على المنفذ 80
            "remote_management" to "1",
            "remote_mgt_http" to "1",
            "web_wanport" to "80"
        )
        // لو الراوتر بيستخدم مفاتيح wan_ppp_* كمان
        if (nv.containsKey("wan_ppp_username")) {
            // These mirror keys are added only when nvram already contains wan_ppp_username.
            body["wan_ppp_username"] = inp.pppUser.trim()
            body["wan_ppp_passwd"] = inp.pppPass
            body["wan_ppp_demand"] = "0"
        }
        // WPA2 passphrases must be 8 to 63 characters; any other length, including empty, leaves
        // every radio unsecured.
        val withPass = inp.wifiPass.length in 8..63
        for (p in radios(nv)) {
            // wl0 gets the plain SSID and other radios get "-5G"; take(32) trims, so a
            // 30-character SSID on wl1 loses the final "G".
            body["${p}_ssid"] = (if (p == "wl0") inp.ssid else "${inp.ssid}-5G").take(32)
            body["${p}_radio"] = "1"
            if (withPass) {
                body["${p}_security_mode"] = "wpa2_personal"
                body["${p}_akm"] = "psk2"
                body["${p}_crypto"] = "aes"
                body["${p}_wpa_psk"] = inp.wifiPass
            } else {
                body["${p}_security_mode"] = "disabled"
            }
        }
        return@withContext post(ctx, id, body)
    } finally {
        releaseReset(app, cb)
    }
}
