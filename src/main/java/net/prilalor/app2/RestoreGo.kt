/*
 * Runs the router reset and sets rsStage to done, or back to ready with rsErr on failure, while
 * cancellation is rethrown.
 */
package net.prilalor.app2

import java.util.concurrent.CancellationException

internal suspend fun Vm.restoreGo(inp: TomatoLocal.RestoreInput) {
    try {
        val secure = TomatoLocal.restoreReset(inp, app, me.str("username"))
        rsProbably = !secure
        rsStage = "done"
        if (secure) celebrate(true)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        rsStage = "ready"
        rsErr = e.message ?: GENERIC
    }
}
