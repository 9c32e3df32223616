package net.prilalor.app2

import org.json.JSONObject

/** Deletes the kids profile in the given slot, through the server or directly on the router. */
internal suspend fun Vm.deleteKids(slot: Int) {
    // The direct route sends the username from me; the server route sends only the slot.
    if (viaServer) {
        api.call("router/control/kids-delete", JSONObject().put("Slot", slot))
    } else {
        tomatoLocalDeleteKids(app, str(me, "username"), slot)
    }
}
