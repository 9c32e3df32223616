package net.prilalor.app2

import org.json.JSONObject

suspend fun Vm.setBlocked(mac: String, block: Boolean) {
    // Goes through the server when viaServer is set, otherwise straight to the router as the
    // signed-in user.
    if (viaServer) api.call("router/control/block", JSONObject().put("Mac", mac).put("Block", block))
    else TomatoLocal.setBlocked(app, str(me, "username"), mac, block)
}
