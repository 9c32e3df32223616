/*
 * Builds a Probe from nvram and the port map. It reads the model, PPP user, a MAC suffix, the SSID
 * and whether Wi-Fi is open, and it makes no mustBeHis check.
 */
package net.prilalor.app2

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.prilalor.app2.TomatoLocal.Probe

suspend fun TomatoLocal.probe(app: Context): Probe = withContext(Dispatchers.IO) {
    val ctx = where(app)
    val nv = nvram(ctx)
    val portMap = ports(ctx)
    // Tries lan_hwaddr, then et0macaddr, then wan_hwaddr, then keeps the last four characters of
    // mac's result once colons are removed.
    val mac = mac((nv["lan_hwaddr"] ?: "").ifBlank { nv["et0macaddr"] ?: "" }.ifBlank { nv["wan_hwaddr"] ?: "" }).replace(":", "").takeLast(4)
    val sec = (nv["wl0_security_mode"] ?: "").ifBlank { nv["wl_security_mode"] ?: "" }
    val model = (nv["t_model_name"] ?: "").ifBlank { nv["t_model"] ?: "" }
    val ppp = pppUserOf(nv)
    // An empty port map is reported as ports not known rather than as an error.
    val portsKnown = portMap.isNotEmpty()
    val ssid = ssidOf(nv)
    // An empty or "disabled" security mode counts as open Wi-Fi.
    val open = sec.isEmpty() || sec == "disabled"
    Probe(model, ppp, portMap, portsKnown, mac, ssid = ssid, open = open)
}
