package net.prilalor.app2

/**
 * AskReboot restarts the home router from the phone. When the router can't be
 * reached locally we say so plainly (no false success).
 */
internal suspend fun Vm.askReboot() {
    val user = str(me, "username")
    try {
        // Only NotLocal becomes the Wi-Fi hint; any other failure propagates unchanged.
        TomatoLocal.reboot(app, user)
    } catch (e: TomatoLocal.NotLocal) {
        throw Exception(tr(T(
            "Can't reach your router from the phone now — make sure you're on your home Wi-Fi",
            "مش قادر أوصل للراوتر من الموبايل دلوقتي — اتأكد إنك على واي فاي البيت",
        )))
    }
    // The sheet closes and success shows only when the reboot call returns without throwing.
    sheet = ""
    say(T(
        "The router is restarting… the internet is back within a minute",
        "الراوتر بيعيد التشغيل… النت هيرجع خلال دقيقة",
    ))
}
