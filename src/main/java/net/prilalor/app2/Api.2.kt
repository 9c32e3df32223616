package net.prilalor.app2

import org.json.JSONObject

const val GENERIC = "حصلت مشكلة، جرّب تاني"
const val NO_NET = "مفيش اتصال بالسيرفر — اتأكد من النت وجرّب تاني"

// The system property "portal.base" (comma-separated origins) takes the place of these, e.g. to
// point the app at the portal stand-in on this machine.
val BASES: List<String>
    get() = System.getProperty("portal.base")?.split(',')?.filter { it.isNotBlank() }
        ?: listOf("https://radius.provider-one.example", "https://radius.provider-two.example")

// قراءة رقم: أرقام، منطقي (1/0)، أو نص قابل للتحويل؛ وإلا القيمة الافتراضية
fun JSONObject?.num(k: String, d: Double = 0.0): Double {
    if (this == null || !has(k) || isNull(k)) return d
    return when (val o = opt(k)) {
        is Number -> o.toDouble()
        is Boolean -> if (o) 1.0 else 0.0
        is String -> o.trim().toDoubleOrNull() ?: d
        else -> d
    }
}

fun JSONObject?.numOrNull(k: String): Double? {
    if (this == null || !has(k) || isNull(k)) return null
    // NaN as the default lets an unparsable string or other type come back as null rather than a
    // number, so "abc" gives null while "2.5" gives 2.5.
    return num(k, Double.NaN).takeIf { !it.isNaN() }
}

fun JSONObject?.str(k: String): String {
    if (this == null || !has(k) || isNull(k)) return ""
    return opt(k)?.toString() ?: ""
}

// صحيح إذا كان منطقياً صحيحاً، رقماً غير صفري، نصاً غير فارغ، أو أي قيمة أخرى
fun JSONObject?.truthy(k: String): Boolean {
    if (this == null || !has(k) || isNull(k)) return false
    return when (val o = opt(k)) {
        is Boolean -> o
        is Number -> o.toDouble() != 0.0
        is String -> o.isNotEmpty()
        else -> true
    }
}

fun JSONObject?.obj(k: String): JSONObject? = this?.optJSONObject(k)

fun JSONObject?.objs(k: String): List<JSONObject> {
    val a = this?.optJSONArray(k) ?: return emptyList()
    // Elements that are not objects are skipped, not kept as nulls.
    return (0 until a.length()).mapNotNull { a.optJSONObject(it) }
}

fun JSONObject?.strs(k: String): List<String> {
    val a = this?.optJSONArray(k) ?: return emptyList()
    // Empty strings are dropped, so the list can be shorter than the array.
    return (0 until a.length()).map { a.optString(it) }.filter { it.isNotEmpty() }
}

// The same reads as the receiver forms above, called as str(o, k).
@JvmName("strOf") fun str(o: JSONObject?, k: String): String = o.str(k)
@JvmName("numOf") fun num(o: JSONObject?, k: String): Double = o.num(k)
@JvmName("truthyOf") fun truthy(o: JSONObject?, k: String): Boolean = o.truthy(k)
@JvmName("objOf") fun obj(o: JSONObject?, k: String): JSONObject? = o.obj(k)
