package net.prilalor.app2

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Kids schedule rule: updates the rule in [slot], or adds a new one in a free slot when [slot] is null. */
suspend fun saveKids(
    macs: List<String>,
    days: Int,
    app: Context,
    user: String,
    slot: Int?,
    enabled: Boolean,
    begin: Int,
    end: Int,
) {
    if (macs.isEmpty()) throw Exception("اختار جهاز واحد على الأقل")
    // Days is a seven-bit mask, one bit per day; 0 selects no day and 127 selects all seven.
    if (days !in 1..127) throw Exception("اختار يوم واحد على الأقل")
    val where = TomatoLocal.where(app)
    val nv = TomatoLocal.nvram(where)
    TomatoLocal.mustBeHis(nv, user)
    val raw = TomatoLocal.readRules(where)
    val rules = TomatoLocal.ours(raw)
    val useSlot = slot ?: TomatoLocal.freeSlot(raw)
    if (slot != null && rules.none { it.slot == slot && it.desc.startsWith("SN:kids") }) {
        throw Exception("الجدول ده مش موجود — افتح الصفحة تاني")
    }
    val desc = if (slot != null) rules.first { it.slot == slot }.desc else {
        // Numbers a new rule past the highest existing suffix, e.g. SN:kids1 and SN:kids3 give
        // SN:kids4; gaps are never reused.
        val used = rules.mapNotNull { it.desc.removePrefix("SN:kids").toIntOrNull() }
        "SN:kids" + ((used.maxOrNull() ?: 0) + 1)
    }
    TomatoLocal.writeRule(
        raw,
        useSlot,
        TomatoLocal.ruleStr(enabled, begin, end, days, macs.map { TomatoLocal.mac(it) }, desc),
    )
}

suspend fun Vm.saveKids(macs: List<String>, days: Int, slot: Int?, enabled: Boolean, begin: Int, end: Int, after: () -> Unit = {}) {
    if (viaServer) {
        // The server path checks here; the local save checks the same in saveKids above.
        if (macs.isEmpty()) throw Exception("اختار جهاز واحد على الأقل")
        // days is a weekday bitmask (7 bits)
        if (days !in 1..127) throw Exception("اختار يوم واحد على الأقل")
        // A missing slot is sent as -1.
        api.call("router/control/kids", JSONObject().put("Slot", slot ?: -1).put("Enabled", enabled)
            .put("Begin", begin).put("End", end).put("Days", days).put("Macs", JSONArray(macs)))
    } else saveKids(macs, days, app, str(me, "username"), slot, enabled, begin, end)
    // Runs only when the save did not throw.
    after()
}
