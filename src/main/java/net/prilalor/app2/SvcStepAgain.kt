/*
 * Runs loadSvc again, making the same single call as svcStep.
 */
package net.prilalor.app2

suspend fun Vm.svcStepAgain() {
    loadSvc()
}
