package net.prilalor.app2

import org.json.JSONObject

/**
 * Returns null when the call throws.
 */
internal suspend fun loadOffers(vm: Vm): JSONObject? = try { vm.api.call("offers") } catch (_: Exception) { null }
