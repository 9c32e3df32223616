/*
 * Defines the app's lookup tables, which map short keys to English and Arabic label strings, and
 * two text helpers. opKind sorts an operation code into one of six coarse kinds, and westDigits
 * turns Arabic-Indic digits into ASCII digits. All of these are top-level, read-only values with
 * no shared mutable state.
 */
package net.prilalor.app2

/**
 * The first element of each triple is "go", "tab" or "send". For the two "send" entries, the
 * second element is the Arabic reply text itself, the same string as the Arabic label.
 */
val CHATGO = mapOf(
        "pay" to Triple("go", "pay", T("Top up", "اشحن رصيدك")),
        "renew" to Triple("go", "renew", T("Renew package", "تجديد الباقة")),
        "extra" to Triple("go", "extra", T("Extra GB", "جيجات إضافية")),
        "loan" to Triple("go", "loan", T("Advance", "سلفة")),
        "package" to Triple("go", "package", T("Package", "الباقة")),
        "devices" to Triple("go", "devices", T("Connected devices", "مين متصل بالراوتر")),
        "wifi" to Triple("go", "wifi", T("Wi-Fi password", "باسورد الواي فاي")),
        "router" to Triple("go", "router", T("Router", "الراوتر")),
        "notes" to Triple("go", "notes", T("Alerts", "التنبيهات")),
        "support" to Triple("go", "support", T("Support", "الدعم")),
        "usage" to Triple("tab", "usage", T("Consumption", "الاستهلاك")),
        "payments" to Triple("tab", "payments", T("Payments", "المدفوعات")),
        "services" to Triple("tab", "services", T("Services", "الخدمات")),
        "profile" to Triple("tab", "profile", T("My account", "حسابي")),
        "yes" to Triple("send", "أيوه، أكّد", T("Yes, confirm", "أيوه، أكّد")),
        "no" to Triple("send", "لأ، مش عايز", T("No", "لأ، مش عايز")),
    )

/**
 * Four of these five keys also appear as "tab" entries in CHATGO; "home" does not.
 */
val TABS = listOf("home", "usage", "services", "payments", "profile")

/**
 * Several keys map to the same value, so router, devices, wifi, share and control all resolve to
 * "router".
 */
val LOCKS = mapOf("renew" to "renew", "extra" to "quota", "loan" to "advance", "pay" to "pay", "router" to "router", "devices" to "router", "wifi" to "router", "share" to "router", "control" to "router")

/**
 * Several codes share a label; for example, adv_13 and adv_14 both read as auto renewal.
 */
val OPL = mapOf(
        "renew" to T("Renewal", "تجديد"),
        "advance" to T("Advance", "سلفة"),
        "quota" to T("Extra GB", "جيجات إضافية"),
        "refund" to T("Refund", "مرتجع"),
        "deposit" to T("Top-up", "شحن رصيد"),
        "adv_renew" to T("Renewal", "تجديد"),
        "adv_13" to T("Auto renewal", "تجديد تلقائي"),
        "adv_14" to T("Auto renewal", "تجديد تلقائي"),
        "adv_topup" to T("Top-up", "شحن رصيد"),
        "adv_quota" to T("Extra GB", "جيجات إضافية"),
        "adv_6" to T("Advance paid back", "سداد سلفة"),
        "adv_manual" to T("Invoice", "فاتورة"),
        "adv_reversed" to T("Refund", "مرتجع"),
    )

val STATE = mapOf(
        "active" to T("Active", "نشط"),
        "advance" to T("On advance", "سلفة"),
        "expired" to T("Expired", "منتهي"),
        "quota" to T("GB used up", "الجيجات خلصت"),
        "disabled" to T("Stopped", "موقوف"),
    )

val GRP = listOf(
        T("Super Quota", "سوبر كوتة"),
        T("Super Speed", "سوبر سبيد"),
        T("Tal2a", "طلقة"),
        T("Unlimited", "أنليميتد"),
    )

/**
 * The first matching branch wins, and it matches substrings: "adv_13" gives "renew", "adv_quota"
 * gives "quota", "adv_reversed" gives "refund", and "adv_manual" falls through to "other".
 */
fun opKind(o: String) = when {
    Regex("renew|adv_1[34]").containsMatchIn(o) -> "renew"
    Regex("advance|adv_6").containsMatchIn(o) -> "advance"
    o.contains("quota") -> "quota"
    Regex("topup|deposit").containsMatchIn(o) -> "topup"
    Regex("refund|reversed").containsMatchIn(o) -> "refund"
    else -> "other"
}

private val AR_DIGITS = "٠١٢٣٤٥٦٧٨٩"
/**
 * indexOf returns the digit's value from 0 to 9, and '0' plus that value gives the ASCII digit;
 * every other character is copied unchanged, so "١٢a" becomes "12a".
 */
fun westDigits(s: String) = buildString { s.forEach { c -> append(AR_DIGITS.indexOf(c).let { if (it >= 0) ('0' + it) else c }) } }
