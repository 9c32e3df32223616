/*
 * Runs the call loop, suspending for as long as callLoop does.
 */
package net.prilalor.app2

internal suspend fun Vm.startCall() { callLoop() }
