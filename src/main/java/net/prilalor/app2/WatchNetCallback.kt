/*
 * Calls vm.changed() both when a network becomes available and when one is lost.
 */
package net.prilalor.app2

import android.net.ConnectivityManager
import android.net.Network

class WatchNetCallback(private val vm: Vm) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) { vm.changed() }
    override fun onLost(network: Network) { vm.changed() }
}
