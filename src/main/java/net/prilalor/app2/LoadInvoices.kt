package net.prilalor.app2

import org.json.JSONObject

/**
 * Returns null when the call throws or its result is not a JSONObject.
 */
internal suspend fun loadInvoices(vm: Vm): JSONObject? = try { vm.api.call("invoices") as? JSONObject } catch (_: Exception) { null }
