/*
 * After a 600 ms delay, says a quota message: the tomorrow text when kind is daily, otherwise the
 * percentage read from pct.
 */
package net.prilalor.app2

import kotlinx.coroutines.delay
import org.json.JSONObject

suspend fun Vm.sayQuotaNotice(al: JSONObject) {
    delay(600)
    say(
        if (al.str("kind") == "daily") T(
            "You used today's quota — it comes back tomorrow morning",
            "خلّصت الكوتة اليومية — هترجع بكرة الصبح"
        )
        else T(
            "You used ${al.str("pct")}% of your package",
            "استهلكت ${al.str("pct")}% من باقتك"
        )
    )
}
