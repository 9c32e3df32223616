package net.prilalor.app2

import kotlinx.coroutines.launch

/**
 * Cancels any running page-refresh job and starts a new one for the current page.
 */
internal fun Vm.restartNetJob() {
    // Cancel first so an older pending refresh doesn't also fire.
    netJob?.cancel()
    netJob = scope.launch {
        refreshCurrentPage()
    }
}
