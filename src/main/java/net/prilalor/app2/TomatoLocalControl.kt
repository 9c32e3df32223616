package net.prilalor.app2

import android.content.Context

// ===== التحكم (قواعد SN:) =====

/** الاجهزة + قواعدنا (حظر + تايمرات الأطفال) + توقيت الراوتر. فشل قراءة الاجهزة مش بيوقع الطلب. */
suspend fun tomatoLocalControl(app: Context, user: String): TomatoLocal.Control {
    val ctx = TomatoLocal.where(app)
    val nv = TomatoLocal.nvram(ctx)
    TomatoLocal.mustBeHis(nv, user)
    val rules = TomatoLocal.ours(TomatoLocal.readRules(ctx))
    // Only an enabled SN:block rule counts. Without one, nothing is blocked.
    val blocked = rules.firstOrNull { it.desc == "SN:block" && it.enabled }
        ?.macs?.toSet() ?: emptySet()
    // منطقة توقيت الراوتر (tm_tz) من /basic-time.asp؛ لو فاضية أو EET/EEST/UTC-2/GMT-2 بنعتبرها مطابقة.
    val routerTz = try {
        val st = TomatoLocal.call(ctx, "GET", "/basic-time.asp")
        // Only the tm_tz value is read. A non-200 reply or any error gives an empty zone, which
        // counts as matching.
        if (st.first == 200) TomatoLocal.reNvram.findAll(st.second).firstOrNull { it.groupValues[1] == "tm_tz" }
            ?.groupValues?.get(2).orEmpty() else ""
    } catch (t: Throwable) { "" }
    val tzOk = routerTz.isEmpty() || routerTz.contains("EET") || routerTz.contains("UTC-2") ||
        routerTz.contains("GMT-2") || routerTz.contains("EEST")
    // A failed device read leaves the list empty, and the rest of the result is still returned.
    val devices = try { TomatoLocal.devices(app, user).list } catch (t: Throwable) { emptyList() }
    val schedule = rules.filter { it.desc.startsWith("SN:kids") }
    return TomatoLocal.Control(blocked, schedule, devices, tzOk)
}
