/*
 * Creates a payment intent for payMethod and payAmt, then starts polling; a wallet intent needing
 * a source prompts for one after 300 ms.
 */
package net.prilalor.app2

import kotlinx.coroutines.delay
import org.json.JSONObject

suspend fun Vm.payStart() {
    try {
        val o = api.call("pay/intent", JSONObject().put("Method", payMethod).put("Amount", payAmt))
        intent = o; payStage = "wait"; payWatch = payWatchNext
        // Only the waitAt assignment depends on the if, so payWatchNext is reset after every
        // successful call.
        if (payWatchNext) waitAt = System.currentTimeMillis(); payWatchNext = false
        startPoll()
        if (str(o, "method") == "wallet" && truthy(o, "need_from")) { delay(300); askFrom() }
    } catch (e: ApiError) {
        if (!fail(e)) { payStage = "idle"; payErr = e.message ?: GENERIC; celebrate(false, payErr) }
    }
}
