/*
 * Turns the guest network on or off through TomatoLocal.setGuest. gsStage goes to "saving" and
 * returns to "ready" whether the call succeeds or fails.
 */
package net.prilalor.app2

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

fun Vm.saveGuest(on: Boolean) {
    gsStage = "saving"; gsErr = ""
    viewModelScope.launch {
        try {
            TomatoLocal.setGuest(on, gsSsid.trim(), gsPass, app, str(me, "username"))
            // gsOn changes only after the call returns, so a failure keeps the old setting.
            gsOn = on
            gsStage = "ready"
            celebrate(true)
            say(if (on) T("Guest network is on", "شبكة الضيوف اشتغلت") else T("Guest network is off", "شبكة الضيوف اتقفلت"))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it ends the coroutine and isn't recorded in gsErr.
            throw e
        } catch (e: Throwable) {
            gsStage = "ready"
            gsErr = e.message ?: GENERIC
        }
    }
}
