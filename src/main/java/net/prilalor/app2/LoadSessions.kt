package net.prilalor.app2

import org.json.JSONObject

/**
 * Returns null when the call throws or its result is not a JSONObject.
 */
internal suspend fun loadSessions(vm: Vm): JSONObject? = try { vm.api.call("sessions") as? JSONObject } catch (_: Exception) { null }
