/*
 * Runs runDiag on the receiver as one suspending step, nothing more.
 */
package net.prilalor.app2

suspend fun Vm.diagStep() {
    runDiag()
}
