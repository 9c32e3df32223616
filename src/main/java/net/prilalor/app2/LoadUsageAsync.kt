/*
 * Suspending wrapper that only delegates to Vm.loadUsage, adding no error handling.
 */
package net.prilalor.app2

internal suspend fun loadUsageAsync(vm: Vm) { vm.loadUsage() }
