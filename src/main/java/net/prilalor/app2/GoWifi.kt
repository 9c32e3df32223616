/*
 * Only forwards to loadWifi, suspending until it returns.
 */
package net.prilalor.app2

internal suspend fun Vm.goWifi() {
    loadWifi()
}
