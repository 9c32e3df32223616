/*
 * Turns dates, durations, phone numbers, sizes and amounts into display text in one of two
 * languages, chosen once by the ar flag. Date methods parse through pday, so text that does not
 * parse shows today's date, and only null or empty text gives a dash. Amounts and sizes use the
 * top-level gbv and price helpers and add a unit label. Durations reuse nDays for whole days.
 */
package net.prilalor.app2

import kotlin.math.abs
import kotlin.math.min

/**
 * Formats dates, durations and amounts in Arabic or English.
 */
class Fmt(val ar: Boolean) {
    fun tr(x: T?): String = x?.of(ar) ?: ""

    // English/Arabic day counter with pluralization
    fun nDays(n: Int): String = if (ar) {
        // Zero and negative counts also take the n <= 10 branch.
        when {
            n == 1 -> "يوم واحد"
            n == 2 -> "يومين"
            n <= 10 -> "$n أيام"
            else -> "$n يوم"
        }
    } else {
        // Only exactly 1 is singular, so 0 gives "0 days".
        val word = if (n == 1) "day" else "days"
        "$n $word"
    }
    fun G(mb: Double) = "${gbv(mb)} ${tr(L.gb)}"
    fun E(v: Double) = "${price(v)} ${tr(L.egp)}"

    /**
     * The Arabic form puts the day before the month and the English form puts the month first; yr
     * appends the year.
     */
    fun fd(str: String?, yr: Boolean = false): String {
        if (str.isNullOrEmpty()) return "—"
        val d = pday(str)
        val m = MON[d.monthValue - 1].of(ar)
        return if (ar) {
            "${d.dayOfMonth} $m${if (yr) " ${d.year}" else ""}"
        } else {
            "$m ${d.dayOfMonth}${if (yr) ", ${d.year}" else ""}"
        }
    }
    fun fdt(str: String?): String {
        if (str.isNullOrEmpty()) return "—"
        val date = fd(str, true)
        // Characters 11 to 15 of an ISO date-time are the HH:mm after the separator. Text of
        // exactly 11 characters gets the separator with an empty time.
        val time = if (str.length > 10) {
            val sep = if (ar) "، " else ", "
            sep + str.substring(11, min(16, str.length))
        } else ""
        return date + time
    }
    fun date(str: String?): String = fd(str, true)
    fun dateTime(str: String?): String = fdt(str)

    /** An amount in cents (number or numeric text) in pounds; anything else gives "—". */
    fun cents(v: Any?): String {
        // For example, 12345 becomes 123.45 before E formats it.
        val c = (v as? Number)?.toDouble() ?: v?.toString()?.toDoubleOrNull() ?: return "—"
        return E(c / 100)
    }

    /** An Egyptian mobile number as "010 1234 5678"; the +2 country prefix is dropped. */
    fun mobilePretty(s: String): String {
        // Text of any other digit count is returned exactly as passed, non-digits included.
        val d = s.filter { it.isDigit() }.let { if (it.length == 12 && it.startsWith("20")) it.drop(1) else it }
        return if (d.length == 11) "${d.take(3)} ${d.substring(3, 7)} ${d.drop(7)}" else s
    }

    /** The account status as a label; unknown words are shown as they are. */
    fun state(status: String): T = when (status.lowercase()) {
        "active", "enabled", "on" -> T("Active", "شغّال")
        "expired" -> T("Ended", "خلصت")
        "suspended", "disabled", "blocked", "stopped" -> T("Stopped", "موقوف")
        "" -> T("—", "—")
        else -> T(status, status)
    }

    fun dayName(str: String): String {
        val d = pday(str)
        // jsDay puts Sunday at 0 to index WD; column 1 is the Arabic full name and column 0 the
        // English one.
        val j = jsDay(d)
        val w = WD[j][if (ar) 1 else 0]
        val sep = if (ar) "، " else ", "
        return "$w$sep${fd(str)}"
    }
    fun short(str: String): String {
        val d = pday(str)
        // Day and month are not zero-padded.
        return "${d.dayOfMonth}/${d.monthValue}"
    }
    fun leftTxt(m: Double?): String {
        if (m == null) return "—"
        val a = abs(m)
        // abs means the sign only chooses the wording. Minutes are truncated, hours and days are
        // rounded: 90 gives 2 h and 2160 gives 2 days. Zero counts as ended.
        val s = when {
            a < 60.0 -> if (ar) "${a.toLong()} دقيقة" else "${a.toLong()} min"
            a < 1440.0 -> {
                val h = Math.round(a / 60)
                if (ar) "$h ساعة" else "$h h"
            }
            else -> nDays(Math.round(a / 1440).toInt())
        }
        return if (m > 0) (if (ar) "باقي $s" else "$s left") else (if (ar) "خلصت من $s" else "ended $s ago")
    }

    fun advTxt(h: Double): String {
        val hours = h.toInt()
        // Fractions of an hour are truncated; multiples of 24, including 0, are shown as days.
        return if (hours % 24 == 0) nDays(hours / 24)
        else if (ar) "$hours ساعة" else "$hours hours"
    }

    fun hms(x: Double): String {
        // Leftover seconds are dropped and zero hours are omitted: 3725 gives "1h 2m".
        val s = x.toLong()
        val h = s / 3600
        val mm = (s % 3600) / 60
        return if (ar) (if (h > 0) "${h} س " else "") + "${mm} د" else (if (h > 0) "${h}h " else "") + "${mm}m"
    }
}
