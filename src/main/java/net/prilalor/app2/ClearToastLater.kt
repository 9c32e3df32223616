/*
 * Nulls the toast after a 3.2-second suspending delay, hiding it.
 */
package net.prilalor.app2

import kotlinx.coroutines.delay

suspend fun Vm.clearToastLater() { delay(3200); toast = null }
