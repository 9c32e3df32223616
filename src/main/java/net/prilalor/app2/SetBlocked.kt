/*
 * Adds or removes one MAC in the router's SN:block rule, via the server API when viaServer is set,
 * otherwise by rebuilding the list locally and writing it to the rule's slot or a free one.
 */
package net.prilalor.app2

import android.content.Context
import org.json.JSONObject

suspend fun setBlocked(app: Context, user: String, mac: String, block: Boolean) {
    val where = TomatoLocal.where(app)
    val nv = TomatoLocal.nvram(where)
    TomatoLocal.mustBeHis(nv, user)

    val rules = TomatoLocal.readRules(where)
    val raw = TomatoLocal.ours(rules).firstOrNull { it.desc == "SN:block" }
    val m = TomatoLocal.mac(mac)
    // blocked set — only enabled counts
    val blocked = (if (raw != null && raw.enabled) ArrayList(raw.macs) else arrayListOf<String>())
    if (block) {
        if (!blocked.contains(m)) blocked.add(m)
    } else {
        blocked.remove(m)
    }
    // No block rule yet and nothing to block: nothing to write
    if (raw == null && blocked.isEmpty()) return
    // Reuse the block rule's slot so the list stays in one rule.
    val slot = raw?.slot ?: TomatoLocal.freeSlot(rules)
    // All seven day bits and no time window; an emptied list writes an empty string to the slot.
    val ruleStr = if (blocked.isEmpty()) "" else TomatoLocal.ruleStr(true, -1, -1, 127, blocked, "SN:block")
    TomatoLocal.writeRule(rules, slot, ruleStr)
}

suspend fun Vm.setBlocked(mac: String, block: Boolean) {
    if (viaServer) api.call("router/control/block", JSONObject().put("Mac", mac).put("Block", block))
    else setBlocked(app, str(me, "username"), mac, block)
}
