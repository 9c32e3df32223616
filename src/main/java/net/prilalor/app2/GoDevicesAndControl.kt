/*
 * Runs loadDevices, then loadControl once that call has returned.
 */
package net.prilalor.app2

internal suspend fun Vm.goDevicesAndControl() {
    loadDevices()
    loadControl()
}
