package net.prilalor.app2

import org.json.JSONObject

/**
 * Returns null when the call throws or its result is not a JSONObject.
 */
internal suspend fun loadOffers(vm: Vm): JSONObject? = try { vm.api.call("offers") as? JSONObject } catch (_: Exception) { null }
