/*
 * Submits the current fmVals through form.submit in the view model's scope, with fmBusy set while
 * it runs; on failure it puts the message in fmErr and calls celebrate(false, ...).
 */
package net.prilalor.app2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun Vm.runForm(form: Form) {
    fmBusy = true
    // Cleared first so an earlier error isn't shown during the new attempt.
    fmErr = ""
    viewModelScope.launch {
        try {
            form.submit(fmVals)
            fmBusy = false
        } catch (e: ApiError) {
            // fail() returns true when it has already handled the error itself
            if (!fail(e)) {
                fmBusy = false
                // Falls back to GENERIC when the exception carries no message.
                fmErr = e.message ?: GENERIC
                celebrate(false, fmErr)
            }
        } catch (e: Exception) {
            fmBusy = false
            fmErr = e.message ?: GENERIC
            celebrate(false, fmErr)
        }
    }
}
