/*
 * Sets the SSID name through TomatoLocal.setSsidName. A false result sets nmProbably and leaves
 * wfSsid unchanged, while an exception clears nmStage and stores its message in nmErr.
 */
package net.prilalor.app2

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

fun Vm.saveName(s: String) {
    viewModelScope.launch {
        try {
            val ok = TomatoLocal.setSsidName(s, app, str(me, "username"))
            nmProbably = !ok
            if (ok) wfSsid = s
            // Reached whether ok is true or false.
            nmStage = "done"
            if (ok) celebrate(true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            nmStage = ""
            nmErr = e.message ?: GENERIC
        }
    }
}
