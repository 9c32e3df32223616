package net.prilalor.app2

import java.util.concurrent.CancellationException

// يضبط الواي فاي على الراوتر ويحول الحالة للخطوة الجاية
internal suspend fun Vm.setupGo() {
    try {
        TomatoLocal.setupWifi(app, str(me, "username"), suSsid.trim(), suPass)
        suStage = "join"
    } catch (e: CancellationException) { throw e } catch (e: Throwable) {
        // Goes back to "ready" so the user can retry the WiFi step.
        suStage = "ready"; suErr = e.message ?: GENERIC
    }
}
