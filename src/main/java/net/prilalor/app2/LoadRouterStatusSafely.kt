package net.prilalor.app2

/**
 * Never throws, so callers carry on even when loadWf fails.
 */
internal suspend fun loadRouterStatusSafely(vm: Vm) {
    try {
        vm.loadWf()
    } catch (_: Throwable) {
        // Failures while loading the Wi-Fi state are ignored.
    }
}
