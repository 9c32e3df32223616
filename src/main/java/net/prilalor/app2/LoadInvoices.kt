package net.prilalor.app2

import org.json.JSONObject

/**
 * Returns null when the call throws.
 */
internal suspend fun loadInvoices(vm: Vm): JSONObject? = try { vm.api.call("invoices") } catch (_: Exception) { null }
