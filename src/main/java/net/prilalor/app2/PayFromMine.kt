/*
 * Creates a wallet payment intent drawn from the given source, then enters the waiting stage with
 * watching on and polling started.
 */
package net.prilalor.app2

import org.json.JSONObject
import kotlin.math.roundToInt

suspend fun Vm.payFromMine(r: JSONObject, mine: String) {
    try {
        // The amount is rounded to the nearest whole number, so 12.5 becomes 13.
        val o = api.call("pay/intent", JSONObject().put("Method", "wallet")
            .put("Amount", num(r, "amount").roundToInt()).put("From", mine))
        intent = o; payStage = "wait"; payWatch = true
        waitAt = System.currentTimeMillis(); startPoll()
    } catch (e: ApiError) { if (!fail(e)) say(e.message ?: GENERIC) }
}
