/*
 * Closes the open sheet, then runs changeWifi.
 */
package net.prilalor.app2

suspend fun Vm.savePw() {
    sheet = ""
    changeWifi()
}
