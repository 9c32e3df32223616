package net.prilalor.app2

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.prilalor.app2.TomatoLocal.Probe

suspend fun TomatoLocal.probe(app: Context): Probe = withContext(Dispatchers.IO) {
    val ctx = where(app)
    val nv = nvram(ctx)
    val hosts = ports(ctx)
    val mac = mac((nv["lan_hwaddr"] ?: "").ifBlank { nv["et0macaddr"] ?: "" }.ifBlank { nv["wan_hwaddr"] ?: "" }).replace(":", "").takeLast(4)
    val sec = (nv["wl0_security_mode"] ?: "").ifBlank { nv["wl_security_mode"] ?: "" }
    val model = (nv["t_model_name"] ?: "").ifBlank { nv["t_model"] ?: "" }
    val lan = pppUserOf(nv)
    val open = hosts.isNotEmpty()
    val ssid = ssidOf(nv)
    val hidden = sec.isEmpty() || sec == "disabled"
    Probe(model, lan, hosts, open, mac, ssid = ssid, open = hidden)
}
