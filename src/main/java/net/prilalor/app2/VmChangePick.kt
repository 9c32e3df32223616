package net.prilalor.app2

import org.json.JSONObject

/**
 * Change plan — switch to the picked profile, then close the sheet,
 * celebrate, announce the next renewal and reload.
 */
internal suspend fun Vm.changePickBody(o: JSONObject) {
    val pid = o.num("id").toInt()
    // The panel's reply r supplies the "next" renewal text shown in the message.
    val r = moneyCall("change", JSONObject().put("ProfileID", pid))
    sheet = ""
    celebrate(true)
    say(
        T(
            "Done — your next renewal is «${str(r, "next")}»",
            "تمام — التجديد الجاي هيبقى «${str(r, "next")}»",
        ),
    )
    load(true)
}
