/*
 * Fetches the service credentials and the router backup, fills the restore fields and
 * RestoreInput, and sets rsStage to ready, nobak or err.
 */
package net.prilalor.app2

import java.util.concurrent.CancellationException

internal suspend fun Vm.restoreLoad() {
    try {
        val svc = api.call("service")
        val bak = api.call("router-restore")
        if (!bak.truthy("ok")) { rsStage = "nobak"; return }
        val cfg = bak.obj("config")
        // The SSID and passphrase come from the wl0_ keys, falling back to the wl_ keys when those
        // are empty.
        val ssid = cfg.str("wl0_ssid").ifEmpty { cfg.str("wl_ssid") }
        val pass = cfg.str("wl0_wpa_psk").ifEmpty { cfg.str("wl_wpa_psk") }
        rsTaken = bak.str("taken")
        rsSsid = ssid
        rsPass = pass
        rsInput = TomatoLocal.RestoreInput(
            bak.str("mac"),
            bak.str("lan_mac"),
            bak.str("wan_mac"),
            ssid,
            pass,
            svc.str("username").ifEmpty { me.str("username") },
            svc.str("password"),
        )
        rsStage = "ready"
    } catch (e: CancellationException) {
        // Rethrowing lets the coroutine stop instead of showing an error.
        throw e
    } catch (e: Throwable) {
        rsStage = "err"
        rsErr = e.message ?: GENERIC
    }
}
