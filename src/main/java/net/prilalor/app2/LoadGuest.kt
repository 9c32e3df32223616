/*
 * Copies guest Wi-Fi on, ssid and pass for the Vm's username into the Vm and sets gsStage "ready";
 * cancellation is rethrown, other failures set "no".
 */
package net.prilalor.app2

import java.util.concurrent.CancellationException

internal suspend fun loadGuest(vm: Vm) {
    try {
        val r = TomatoLocal.guestInfo(vm.app, str(vm.me, "username"))
        vm.gsOn = r.on; vm.gsSsid = r.ssid; vm.gsPass = r.pass; vm.gsStage = "ready"
    } catch (e: CancellationException) { throw e } catch (_: Throwable) { vm.gsStage = "no" }
}
