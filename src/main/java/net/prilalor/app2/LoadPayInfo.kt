package net.prilalor.app2

import org.json.JSONObject

/**
 * Returns null when the call throws.
 */
internal suspend fun loadPayInfo(vm: Vm): JSONObject? = try { vm.api.call("pay/info") } catch (_: Exception) { null }
