/*
 * Renews the package through moneyCall, reloads with load(true), then shows a Done summary in both
 * languages with the offer, the expiry and the balance, using r.name when the response carries no
 * offer.
 */
package net.prilalor.app2

import kotlin.collections.mutableListOf
import org.json.JSONObject

internal suspend fun Vm.renewGo(r: Pkg) {
    val b = moneyCall("renew", JSONObject().put("ProfileID", r.id))
    load(true)
    showDone(
        Done(T("Renewed", "اتجدّدت باقتك"), T(b.str("offer"), b.str("offer")), mutableListOf(
            DRow(T("Package", "الباقة"), T(b.str("offer").ifEmpty { r.name }, b.str("offer").ifEmpty { r.name })),
            DRow(T("Until", "لحد"), T(Fmt(false).fdt(b.str("expiration")), Fmt(true).fdt(b.str("expiration")))),
        ).apply {
            // This row appears only when a positive amount was taken from the balance.
            if (b.num("paid") > 0) add(DRow(T("Paid from balance", "اتخصم من رصيدك"), T(Fmt(false).E(b.num("paid")), Fmt(true).E(b.num("paid")))))
            add(DRow(T("Your balance now", "رصيدك دلوقتي"), T(Fmt(false).E(bal), Fmt(true).E(bal))))
        },
    ))
}
