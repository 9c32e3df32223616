package net.prilalor.app2

import org.json.JSONObject

/**
 * Returns null when the call throws.
 */
internal suspend fun loadSessions(vm: Vm): JSONObject? = try { vm.api.call("sessions") } catch (_: Exception) { null }
