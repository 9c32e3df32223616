/*
 * Bridges a ConnectivityManager network request into a CompletableDeferred: an available network
 * completes it, and onUnavailable fails it with TomatoLocal.NotLocal.
 */
package net.prilalor.app2

import android.net.ConnectivityManager
import android.net.Network

import kotlinx.coroutines.CompletableDeferred

/** بيستقبل نتيجة طلب شبكة الراوتر. */
class TomatoLocalConnectResetCallback(
    private val got: CompletableDeferred<Network>,
) : ConnectivityManager.NetworkCallback() {
    /**
     * Only the first completion takes effect; later callbacks are ignored.
     */
    override fun onAvailable(n: Network) { got.complete(n) }
    override fun onUnavailable() {
        got.completeExceptionally(
            TomatoLocal.NotLocal("ما اخترتش شبكة الراوتر — جرّب تاني", "nowifi")
        )
    }
}
