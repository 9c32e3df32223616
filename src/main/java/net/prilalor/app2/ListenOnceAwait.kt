/*
 * Suspends until got is completed, then returns the string it holds.
 */
package net.prilalor.app2

import kotlinx.coroutines.CompletableDeferred

suspend fun awaitGot(got: CompletableDeferred<String>): String = got.await()
