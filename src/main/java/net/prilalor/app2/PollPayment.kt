package net.prilalor.app2

import java.util.Locale
import kotlin.math.roundToLong
import kotlinx.coroutines.delay

/** Polls the payment intent every 3 s while the payment is waiting to be confirmed. */
internal suspend fun Vm.pollPayment() {
    while (true) {
        delay(3000)
        // Intent is read once per tick; if it was cleared elsewhere, polling stops.
        val o = intent ?: return
        if (payStage != "wait") return
        // Only when payWatch is set: after 5 minutes (300,000 ms) since waitAt, give up as
        // "notyet".
        if (payWatch && System.currentTimeMillis() - waitAt > 5 * 60 * 1000L) {
            payStage = "notyet"
            return
        }
        // A failed call skips this tick and retries after the next delay.
        val r = (try { api.call("pay/intent") } catch (e: Exception) { null }) ?: continue
        // A reply for some other intent is ignored, so waiting goes on.
        if (str(r, "id") != str(o, "id")) continue
        val st = str(r, "status")
        if (st == "done") {
            // Wallet amounts are shown whole, other methods with two decimals.
            val amt = if (str(o, "method") == "wallet") num(o, "amount").roundToLong().toString()
                      else "%.2f".format(Locale.US, num(o, "amount"))
            load(true)
            payStage = "idle"; intent = null
            val rows = mutableListOf(
                DRow(T("Amount", "المبلغ"), T("$amt EGP", "$amt جنيه")),
                DRow(T("Method", "طريقة الدفع"),
                    if (str(o, "method") == "wallet") T("Vodafone Cash", "فودافون كاش")
                    else T("InstaPay", "إنستاباي")),
                DRow(T("Your balance now", "رصيدك دلوقتي"),
                    T("${money(num(r, "money"))} EGP", "${money(num(r, "money"))} جنيه")),
            )
            if (truthy(r, "renewed")) rows += DRow(T("Renewed until", "اتجدّدت لحد"),
                T(str(r, "expiration"), str(r, "expiration")), true)
            showDone(Done(T("We got $amt EGP", "وصلنا $amt جنيه"),
                T("It was added to your balance. Thank you!", "اتضافوا لحسابك. شكرًا ليك!"), rows))
            return
        }
        // Any other status keeps polling.
        if (st == "expired") { payStage = "expired"; return }
    }
}
