package net.prilalor.app2

import org.json.JSONObject

/**
 * Change the shared Wi-Fi password, in order:
 *
 *  1. Directly on the local router.
 *  2. When not local, through the panel (`router/wifi`). A connection
 *     error after more than 4s counts as probably applied; any other
 *     API error code means the router isn't ours.
 */
internal suspend fun Vm.changeWifiBody(pass: String) {
    val unknownErr = GENERIC
    try {
        // Any result other than PROBABLY_OK counts as confirmed.
        val probably = TomatoLocal.setWifi(app, str(me, "username"), pass) ==
            TomatoLocal.SetResult.PROBABLY_OK
        changeWifiOk(pass, probably)
        return
    } catch (e: TomatoLocal.NotLocal) {
        // Not on the router's network: go through the panel instead.
    } catch (e: Throwable) {
        // Other local failures end here; the panel route is only tried on NotLocal.
        changeWifiBad(e.message ?: unknownErr)
        return
    }
    // Taken right before the panel call, so elapsed covers only that request.
    val t0 = System.currentTimeMillis()
    try {
        api.call("router/wifi", JSONObject().put("Password", pass))
        changeWifiOk(pass, false)
    } catch (e: ApiError) {
        if (fail(e)) { pwBusy = false; wfStage = ""; return }
        if (e.code == 0) {
            val elapsed = (System.currentTimeMillis() - t0).toDouble()
            // For example, a drop after 5s counts as applied, while one after 3s is an error.
            if (elapsed > 4000) changeWifiOk(pass, true)
            else changeWifiBad(
                e.message ?: NO_NET,
            )
        } else {
            pwBusy = false; wfStage = ""; wfNotOurs = true
            pwErr = tr(NOT_OURS)
        }
    } catch (e: Throwable) {
        changeWifiBad(unknownErr)
    }
}
