/*
 * Runs loadControl on the receiver as one suspending step, nothing more.
 */
package net.prilalor.app2

suspend fun Vm.controlStep() {
    loadControl()
}
