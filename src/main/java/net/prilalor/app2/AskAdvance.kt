package net.prilalor.app2

import org.json.JSONObject

/**
 * AskAdvance — takes an advance right now. On success the done-sheet shows
 * what you got and that it comes off the next renewal.
 */
internal suspend fun Vm.askAdvance() {
    // The advance request runs first; if it throws, nothing reloads and no done-sheet appears.
    val r = moneyCall("advance", JSONObject())
    // State reloads before the sheet is built, so the screen behind it already reflects the
    // advance.
    load(true)
    val rows = mutableListOf(
        DRow(
            T("Until", "لحد"),
            T(
                Fmt(false).fdt(str(r, "expiration")),
                Fmt(true).fdt(str(r, "expiration")),
            ),
        ),
    )
    // The GB row appears only when the reply carries a positive "mb".
    if (num(r, "mb") > 0) rows += DRow(
        T("GB", "الجيجات"),
        T(
            Fmt(false).G(num(r, "mb")),
            Fmt(true).G(num(r, "mb")),
        ),
    )
    rows += DRow(
        T("Paid back", "بتتخصم"),
        T("From your next renewal", "من التجديد الجاي"),
    )
    showDone(
        Done(
            T("Your advance is on", "السلفة اتفعّلت"),
            T("The internet is back.", "النت رجعلك."),
            rows,
        ),
    )
}
