package net.prilalor.app2

import org.json.JSONArray
import org.json.JSONObject

suspend fun Vm.saveKids(macs: List<String>, days: Int, slot: Int?, enabled: Boolean, begin: Int, end: Int, after: () -> Unit = {}) {
    if (viaServer) {
        // These checks run only on the server path; the local save gets the values unchecked.
        if (macs.isEmpty()) throw Exception("اختار جهاز واحد على الأقل")
        // days is a weekday bitmask (7 bits)
        if (days !in 1..127) throw Exception("اختار يوم واحد على الأقل")
        // A missing slot is sent as -1.
        api.call("router/control/kids", JSONObject().put("Slot", slot ?: -1).put("Enabled", enabled)
            .put("Begin", begin).put("End", end).put("Days", days).put("Macs", JSONArray(macs)))
    } else TomatoLocal.saveKids(app, str(me, "username"), slot, enabled, begin, end, days, macs)
    // Runs only when the save did not throw.
    after()
}
