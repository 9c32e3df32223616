/*
 * Checks a wallet phone number, asks for a wallet payment intent with it, then enters the wait
 * stage and starts polling.
 */
package net.prilalor.app2

import org.json.JSONObject
import kotlin.math.roundToInt

internal suspend fun Vm.askFrom(form: Map<String, String>) {
    val from = westDigits(form["from"].orEmpty().trim())
    // The number needs eleven digits: 01, then 0, 1, 2 or 5, then eight more digits.
    if (!Regex("^01[0125][0-9]{8}$").matches(from))
        throw Exception("اكتب الرقم صح (11 رقم يبدأ بـ 01)")
    intent = api.call("pay/intent", JSONObject().put("Method", "wallet")
        .put("Amount", num(intent, "amount").roundToInt()).put("From", from))
    payStage = "wait"; sheet = ""; payWatch = true; waitAt = System.currentTimeMillis()
    startPoll()
}
