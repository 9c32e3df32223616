package net.prilalor.app2

import java.util.concurrent.CancellationException

// يضبط الخط على الراوتر بنفس اسم الواي فاي
internal suspend fun Vm.setupLine() {
    try {
        // The SSID is trimmed the same way as in setupGo, so both names match.
        TomatoLocal.setupLine(app, svcUser, svcPass, suSsid.trim())
        suStage = "done"
        celebrate(true)
    } catch (e: CancellationException) { throw e } catch (e: Throwable) {
        // A failure returns to "join" so only the line step is retried.
        suStage = "join"; suErr = e.message ?: GENERIC
    }
}
