/*
 * Probes the local router and sets the setup stage from the result, saving the probe and any error
 * message on the view model.
 */
package net.prilalor.app2

import java.util.concurrent.CancellationException

// يتواصل مع الراوتر المحلي ويحدد خطوة الإعداد
internal suspend fun Vm.setupCheck() {
    if (svcState != "ok") loadSvc()
    try {
        val p = TomatoLocal.probe(app)
        suProbe = p
        val rootPppUser = str(me, "username")
        // A nonempty router user that differs from the account username, ignoring case, gives
        // "other" before ports or cables are checked.
        suStage =
            if (p.pppUser.isNotEmpty() && !p.pppUser.equals(rootPppUser, true)) "other"
            else if (!p.portsKnown) "noports"
            else if (!p.allDown) "cables"
            else "ready"
    } catch (e: CancellationException) { throw e } catch (e: TomatoLocal.NotLocal) {
        suStage = "nowifi"; suErr = e.message ?: ""
    } catch (e: Throwable) {
        suStage = "nowifi"; suErr = e.message ?: GENERIC
    }
}
