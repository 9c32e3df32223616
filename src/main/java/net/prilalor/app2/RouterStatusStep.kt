/*
 * Runs loadRouterStatus on the receiver as one suspending step, nothing more.
 */
package net.prilalor.app2

suspend fun Vm.routerStatusStep() {
    loadRouterStatus()
}
