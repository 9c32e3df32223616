package net.prilalor.app2

import android.content.Context

/** Set the MAC filter policy (mode + maclist) on every radio. The phone itself
 *  must stay on the list in "allow" mode and must not be on it in "deny" mode,
 *  and the result is read back from the router before it counts as saved. */
suspend fun setWFilterBody(
    mode: String, macs: List<String>, mustKeep: String, app: Context, user: String
): Unit {
    require(mode in listOf("disabled", "allow", "deny"))
    // Normalising before distinct() merges MACs that differ only in format, and mustKeep is
    // normalised the same way so the checks below compare like with like.
    val list = macs.map { TomatoLocal.mac(it) }.distinct()
    if (mode == "allow" && list.isEmpty())
        throw Exception("القايمة البيضا فاضية — ضيف أجهزتك الأول")
    // An empty mustKeep is rejected in allow mode, because a whitelist without the phone on it
    // would drop its Wi-Fi.
    if (mode == "allow" && (mustKeep.isEmpty() || TomatoLocal.mac(mustKeep) !in list))
        throw Exception("موبايلك لازم يبقى في القايمة البيضا — وإلا هيفصل من الواي فاي")
    if (mode == "deny" && mustKeep.isNotEmpty() && TomatoLocal.mac(mustKeep) in list)
        throw Exception("مينفعش تحط موبايلك في القايمة السودا")
    val base = TomatoLocal.where(app)
    val h0 = TomatoLocal.filterNv(base); TomatoLocal.mustBeHis(h0, user)
    val joined = list.joinToString(" ")
    val fields = linkedMapOf(
        "_http_id" to (h0["http_id"] ?: ""), "_commit" to "1", "_service" to "wireless-restart",
        "_nextwait" to "8", "wl_macmode" to mode, "wl_maclist" to joined
    )
    // The global wl_ keys and every per-radio key get the same mode and list, so no band is left
    // with an older policy.
    for (i in TomatoLocal.radios(h0)) { fields["${i}_macmode"] = mode; fields["${i}_maclist"] = joined }
    TomatoLocal.post(base, h0["http_id"] ?: "", fields)
    // Read the filter back and require that the router saved ours.
    val back = TomatoLocal.readBack(app, user)
        ?: throw Exception("اتبعت للراوتر، والواي فاي لسه بيرجع — افتح الصفحة تاني بعد دقيقة واتأكد")
    val wf = TomatoLocal.wfOf(back)
    // The list counts only when filtering is on, and the set comparison ignores order and
    // duplicates in what the router reports.
    if (wf.mode != mode || (mode != "disabled" && wf.macs.toSet() != list.toSet()))
        throw Exception("الراوتر ما حفظش القايمة — جرّب تاني")
}
