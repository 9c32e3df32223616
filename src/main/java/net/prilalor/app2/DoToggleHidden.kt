package net.prilalor.app2

import java.util.concurrent.CancellationException
import org.json.JSONObject

/** Flips whether the network name is hidden: tries the router directly first, falls back to the
 *  server command, then reports the result. Cancellation is passed on, not reported. */
internal suspend fun Vm.doToggleHidden(cur: Boolean) {
    // The server fallback runs only when the direct attempt fails, and cancellation from either
    // attempt is rethrown rather than treated as failure.
    val err = runCatching { TomatoLocal.setHidden(app, str(me, "username"), !cur) }
        .onFailure { if (it is CancellationException) throw it }
        .recoverCatching { api.call("router/control/hide", JSONObject().put("Hide", !cur)) }
        .onFailure { if (it is CancellationException) throw it }
        .exceptionOrNull()
    // Busy clears for either outcome; rtHidden changes only on success.
    rtHideBusy = false
    if (err == null) { rtHidden = !cur; celebrate(true, tr(if (!cur) T("Network name is hidden now", "اسم الشبكة اتخفى دلوقتي") else T("Network name is visible now", "اسم الشبكة ظهر دلوقتي"))) }
    else celebrate(false, err.message ?: GENERIC)
}
