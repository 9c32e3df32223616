package net.prilalor.app2

import org.json.JSONObject

/** Switches to another package: changes the profile unless it is the current one, then
 *  opens the pay flow for a balance shortfall, renews right away when cr is set,
 *  or otherwise confirms the next renewal. */
internal suspend fun Vm.switchPick(isCur: Boolean, o: JSONObject, short: Double, name: String, cr: Boolean) {
    // The profile change runs before every branch, so a payment or renewal follows the new
    // package.
    if (!isCur) moneyCall("change", JSONObject().put("ProfileID", num(o, "id").toInt()))
    when {
        // A shortfall wins over cr: nothing is renewed until the balance is paid.
        short > 0.0 -> {
            sheet = ""; load(true)
            openPay(short, (if (ar) "التحويل لباقة " else "Switch to ") + name, short)
        }
        cr -> {
            val j = moneyCall("renew", JSONObject().put("ProfileID", 0))
            load(true)
            // An empty offer falls back to the picked package name.
            val off = str(j, "offer").ifEmpty { name }
            showDone(Done(T("Renewed", "اتجدّدت باقتك"), T(off, off), listOf(
                DRow(T("Package", "الباقة"), T(off, off)),
                DRow(T("Until", "لحد"), T(Fmt(false).fdt(str(j, "expiration")), Fmt(true).fdt(str(j, "expiration")))),
            )))
        }
        else -> {
            sheet = ""; celebrate(true)
            say(T("Done — your next renewal is «$name»", "تمام — التجديد الجاي هيبقى «$name»"))
            load(true)
        }
    }
}
