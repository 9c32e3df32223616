/*
 * Top-level number and date helpers used by Fmt: sizes from MB or bytes, two-decimal US-style
 * money, and day arithmetic on ISO yyyy-MM-dd text. Every date helper goes through pday, so text
 * that does not parse counts as today.
 */
@file:JvmName("FmtKt")

package net.prilalor.app2

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.floor
import kotlin.math.round

// ===== Formatting =====
private val moneyFmt = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US))

fun gbv(mb: Double): String {
    val g = mb / 1024.0
    // 100 GB and above is rounded to a whole number, and below that to one decimal: 1536 MB gives
    // 1.5.
    return if (g >= 100.0) Math.round(g).toString()
    else String.format(Locale.US, "%.1f", round(g * 10) / 10)
}

fun size(bytes: Double): String {
    val mb = bytes / 1048576.0
    // Below 1 MB, dividing by 10.24 and then by 100 gives KB rounded to two decimals: 512 bytes
    // gives 0.5 KB.
    return if (mb >= 1024.0) "${gbv(mb)} GB"
    else if (mb >= 1.0) "${trimNum(round(mb * 100) / 100)} MB"
    else "${trimNum(round(bytes / 10.24) / 100)} KB"
}

// Drops the fraction of whole numbers
private fun trimNum(d: Double): String = if (d == floor(d)) d.toLong().toString() else d.toString()

fun money(v: Double): String = moneyFmt.format(round(v * 100) / 100)

/**
 * Only whole amounts lose their fraction: 1250 gives "1,250", while 12.5 stays "12.50".
 */
fun price(v: Double): String = money(v).replace(".00", "")

fun f1(n: Double): String = String.format(Locale.US, "%.1f", round(n * 10) / 10)

// ===== Date helpers =====
fun todayYmd(): String = LocalDate.now().toString() // yyyy-MM-dd
/**
 * Only the first ten characters are parsed, so a trailing time is ignored.
 */
fun pday(s: String): LocalDate = try { LocalDate.parse(s.take(10)) } catch (e: Exception) { LocalDate.now() }
fun ymd(d: LocalDate): String = d.toString()
fun addD(s: String, n: Int): String = pday(s).plusDays(n.toLong()).toString()
/**
 * The result is positive when b falls after a.
 */
fun dayDiff(a: String, b: String): Int = (ChronoUnit.DAYS.between(pday(a), pday(b))).toInt()
/**
 * DayOfWeek runs from Monday=1 to Sunday=7, so mod 7 puts Sunday at 0 to match WD's order.
 */
fun jsDay(d: LocalDate): Int = d.dayOfWeek.value % 7 // Sun=0..Sat=6

// Months & weekdays (يُجهّز مسبقاً)
val MON = listOf(
    T("Jan","يناير"), T("Feb","فبراير"), T("Mar","مارس"),
    T("Apr","أبريل"), T("May","مايو"), T("Jun","يونيو"),
    T("Jul","يوليو"), T("Aug","أغسطس"), T("Sep","سبتمبر"),
    T("Oct","أكتوبر"), T("Nov","نوفمبر"), T("Dec","ديسمبر")
)
/**
 * Each row holds the English full name, the Arabic full name, then the short English and short
 * Arabic forms.
 */
val WD = listOf(
    listOf("Sun","الحد","Su","ح"), listOf("Mon","الاتنين","Mo","ن"), listOf("Tue","التلات","Tu","ث"),
    listOf("Wed","الأربع","We","ر"), listOf("Thu","الخميس","Th","خ"), listOf("Fri","الجمعة","Fr","ج"),
    listOf("Sat","السبت","Sa","س")
)

fun b2g(b: Double) = b / (1024.0 * 1024 * 1024)
