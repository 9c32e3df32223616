/*
 * Runs loadSvc on the receiver as one suspending step, nothing more.
 */
package net.prilalor.app2

suspend fun Vm.svcStep() {
    loadSvc()
}
