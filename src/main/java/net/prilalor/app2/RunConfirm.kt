/*
 * Runs a confirmed action in the view model's scope, with cfBusy set while it runs; on failure it
 * puts the message in cfErr and calls celebrate(false, ...).
 */
package net.prilalor.app2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun Vm.runConfirm(c: Confirm) {
    cfBusy = true
    // Cleared first so an earlier error isn't shown during the new attempt.
    cfErr = ""
    viewModelScope.launch {
        try {
            c.run()
            cfBusy = false
        } catch (e: ApiError) {
            // fail() returns true when it has already handled the error itself
            if (!fail(e)) {
                cfBusy = false
                // Falls back to GENERIC when the exception carries no message.
                cfErr = e.message ?: GENERIC
                celebrate(false, cfErr)
            }
        } catch (e: Exception) {
            cfBusy = false
            cfErr = e.message ?: GENERIC
            celebrate(false, cfErr)
        }
    }
}
