/*
 * Lists router clients from two status pages: names are collected per MAC first, then IP/MAC
 * entries are deduplicated and labelled with them. Failed pages are skipped, so the list can be
 * empty.
 */
package net.prilalor.app2

import android.content.Context

import java.io.IOException
import java.net.URLEncoder

/** أجهزة الشبكة من قايمة devlist وصفحة الحالة، بأساميها لو معروفة. */
suspend fun tomatoLocalDevices(app: Context, user: String): TomatoLocal.Devs {
    val ctx = TomatoLocal.where(app); val nv = TomatoLocal.nvram(ctx); TomatoLocal.mustBeHis(nv, user)
    val bodies = ArrayList<String>()
    val hid = nv["http_id"].orEmpty()
    for (p in listOf("/update.cgi?exec=devlist&_http_id=${URLEncoder.encode(hid,"UTF-8")}", "/status-devices.asp")) {
        try { val (c,b) = TomatoLocal.call(ctx,"GET",p); if (c==200) bodies.add(b) } catch (_: IOException) {}
    }
    val names = HashMap<String,String>()
    // Blank or "*" names are dropped, and a later match for the same MAC overwrites an earlier
    // one.
    for (b in bodies) for (m in TomatoLocal.reName.findAll(b)) {
        val nm = m.groupValues[1].trim(); if (nm.isNotEmpty() && nm != "*") names[TomatoLocal.mac(m.groupValues[3])] = nm
    }
    val byMac = HashSet<String>(); val list = ArrayList<TomatoLocal.Dev>()
    for (b in bodies) for (m in TomatoLocal.reDev.findAll(b)) {
        val ip=m.groupValues[1]; val mac=TomatoLocal.mac(m.groupValues[2])
        if (mac.isEmpty() || mac in byMac || ip.endsWith(".1")) continue
        byMac.add(mac)
        list.add(TomatoLocal.Dev(names[mac].orEmpty(), ip, mac))
    }
    return TomatoLocal.Devs(TomatoLocal.ssidOf(nv), list)
}
