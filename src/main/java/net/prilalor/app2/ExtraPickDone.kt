/*
 * Buys an extra package by its id, then shows a confirmation listing the GB added, the price taken
 * from the balance and the balance afterwards.
 */
package net.prilalor.app2

import org.json.JSONObject

internal suspend fun Vm.extraPickDone(p: JSONObject) {
    // Buy one extra package, reload, then show the confirmation.
    val d = moneyCall(
        "quota",
        JSONObject().put("PackID", p.num("id").toInt())
    )
    // Runs before bal is read below, so the last row shows the balance after the reload.
    load(true)
    val gb = d.str("gb")
    // Each amount is formatted twice: with Fmt(false) for the English text and Fmt(true) for the
    // Arabic.
    showDone(
        Done(
            T("${gb} GB added", "اتضافوا ${gb} جيجا"),
            T("Your extra GB is ready to use.", "الجيجات جاهزة تستخدمها دلوقتي."),
            listOf(
                DRow(
                    T("Extra GB", "الجيجات"),
                    T("${gb} GB", "${gb} جيجا"),
                ),
                DRow(
                    T("Paid from balance", "اتخصم من رصيدك"),
                    T(
                        Fmt(false).E(d.num("price")),
                        Fmt(true).E(d.num("price")),
                    ),
                ),
                DRow(
                    T("Your balance now", "رصيدك دلوقتي"),
                    T(Fmt(false).E(bal), Fmt(true).E(bal)),
                ),
            ),
        )
    )
}
