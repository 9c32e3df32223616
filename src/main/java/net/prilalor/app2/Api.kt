package net.prilalor.app2

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Client for the portal API. Keeps the session cookies persisted (in encrypted
 * storage when available) and probes the candidate origins in parallel,
 * keeping the first one that answers.
 */
class Api(context: Context) {
    private val app = context.applicationContext
    private val prefs = openPrefs()
    /** One cookie jar per origin. */
    private val jars = HashMap<String, CookieManager>()
    /**
     * Read outside probeLock by call() and bytes(), and cleared from any thread by forgetBase().
     */
    @Volatile
    var base: String? = null
        private set
    private val probeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val probeLock = Mutex()

    /** Drops the chosen origin so the next call probes again. */
    fun forgetBase() { base = null }

    private fun openPrefs(): SharedPreferences =
        try {
            val key = MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            EncryptedSharedPreferences.create(app, "session", key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        } catch (_: Exception) {
            // If encrypted storage can't be opened, degrade to plain prefs.
            app.getSharedPreferences("session_plain", Context.MODE_PRIVATE)
        }

    @Synchronized
    internal fun jar(b: String): CookieManager = jars.getOrPut(b) {
        val m = CookieManager(null, CookiePolicy.ACCEPT_ALL)
        // rehydrate the persisted cookies from storage
        prefs.getString("cookies:$b", null)?.split(';')?.forEach { c ->
            val i = c.indexOf('=')
            if (i > 0) m.cookieStore.add(URI(b),
                HttpCookie(c.substring(0, i), c.substring(i + 1)).apply {
                    path = "/"; // apply the restored cookie to the whole origin
                    version = 0
                })
        }
        m
    }

    @Synchronized
    private fun saveJar(b: String) {
        val store = jar(b).cookieStore
        // Saved as name=value joined by ';', the format jar() parses back.
        val joined = store.get(URI(b))
            .joinToString(";") { "${it.name}=${it.value}" }
        prefs.edit().putString("cookies:$b", joined).apply()
    }

    fun hasSession(): Boolean =
        BASES.any { (prefs.getString("cookies:$it", null) ?: "").contains("snme=") }

    @Synchronized
    fun clearCookies() {
        jars.values.forEach { it.cookieStore.removeAll() }
        prefs.edit().apply { BASES.forEach { remove("cookies:$it") } }.apply()
    }

    // ── low-level ──────────────────────────────────────────────────────────

    internal fun exchange(b: String, method: String, path: String, body: JSONObject?, reqId: String? = null): Reply {
        val url = URL("$b/api/portal/$path")
        val conn = url.openConnection() as HttpURLConnection
        return try {
            conn.apply {
                connectTimeout = 6000
                readTimeout = 25000
                requestMethod = method
                // A 3xx is returned as the reply rather than followed, so call() reports it as an
                // ApiError.
                instanceFollowRedirects = false
                useCaches = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-Requested-With", "sn")
                setRequestProperty("X-SN-App", "pro/7.2")
                // optional request id supplied by the caller
                if (reqId != null) setRequestProperty("X-Req-Id", reqId)
                jar(b).get(url.toURI(), emptyMap())["Cookie"]?.takeIf { it.isNotEmpty() }?.let {
                    setRequestProperty("Cookie", it.joinToString("; "))
                }
                if (method == "POST") {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    val payload = (body ?: JSONObject()).toString().toByteArray(Charsets.UTF_8)
                    // The payload length is known, so the body is streamed with a fixed
                    // Content-Length.
                    setFixedLengthStreamingMode(payload.size)
                    outputStream.use { it.write(payload) }
                }
            }
            val code = conn.responseCode
            // Cookies from every reply, error codes included, go into the jar and are persisted
            // right away.
            conn.headerFields?.takeIf { it.isNotEmpty() }?.let { jar(b).put(url.toURI(), it) }
            saveJar(b)
            // Bodies of 4xx/5xx come from errorStream; a missing stream gives an empty string.
            val text = (if (code >= 400) conn.errorStream else conn.inputStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            val json = try {
                // Non-object or unparseable bodies become an empty object, so callers always get
                // JSON.
                if (text.trimStart().startsWith("{")) JSONObject(text) else JSONObject()
            } catch (_: Exception) {
                JSONObject()
            }
            Reply(code, json)
        } finally {
            conn.disconnect()
        }
    }

    // ── session establishment ──────────────────────────────────────────────

    /** GET me on the chosen origin, or on every candidate; the first to answer wins. */
    suspend fun probe(): Reply = probeLock.withLock {
        // Waiting callers land here once the first probe has set base, so they make a single GET
        // instead of probing again.
        base?.let { b -> return@withLock withContext(Dispatchers.IO) { exchange(b, "GET", "me", null) } }
        // Capacity equals the candidate count, so every probe can send without suspending, even
        // after an earlier answer has returned and nobody receives any more.
        val results = Channel<Pair<String, Reply>?>(capacity = BASES.size)
        BASES.forEach { b ->
            probeScope.launch {
                // A failed candidate still sends null, so the loop below receives exactly one item
                // per candidate and can tell when all have failed.
                val pair = try {
                    b to exchange(b, "GET", "me", null)
                } catch (_: Exception) {
                    null
                }
                results.send(pair)
            }
        }

        // The first non-null result wins; later answers stay in the channel and are dropped.
        repeat(BASES.size) {
            results.receive()?.let { (b, reply) ->
                base = b
                return@withLock reply
            }
        }
        throw IOException("no base answered")
    }

    // ── public calls ───────────────────────────────────────────────────────

    /**
     * GET, or POST when a body is given. Probes for an origin first if none is
     * chosen; a reply outside 2xx is thrown as ApiError.
     *
     * @param reqId optional value sent as the X-Req-Id header.
     */
    suspend fun call(path: String, body: JSONObject? = null, reqId: String? = null): JSONObject {
        if (base == null) try {
            probe()
        } catch (_: Exception) {
            throw ApiError(0, NO_NET)
        }
        // base can be cleared by a concurrent forgetBase() between the probe and this read.
        val b = base ?: throw ApiError(0, NO_NET)
        val reply = withContext(Dispatchers.IO) {
            try {
                // No body means GET; a body, even an empty one, means POST.
                exchange(b, if (body != null) "POST" else "GET", path, body, reqId)
            } catch (_: IOException) {
                // Dead origin — forget it so the next call probes again.
                forgetBase()
                // Only IOException resets the origin; other exceptions propagate unchanged.
                null
            }
        } ?: throw ApiError(0, NO_NET)
        if (reply.code in 200..299) return reply.body
        throw ApiError(
            reply.code,
            reply.body.optString("error").ifBlank { GENERIC },
            reply.body.optBoolean("must_set"))
    }

    /**
     * GET returning the raw response bytes, sending the origin's cookies like
     * call(). Probes for an origin first if none is chosen.
     */
    @Throws(ApiError::class)
    suspend fun bytes(path: String): ByteArray {
        if (base == null) try {
            probe()
        } catch (_: Exception) {
            throw ApiError(0, NO_NET)
        }
        val b = base ?: throw ApiError(0, NO_NET)
        return withContext(Dispatchers.IO) {
            val url = URL("$b/api/portal/$path")
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.apply {
                    connectTimeout = 6000
                    readTimeout = 30000
                    instanceFollowRedirects = false
                    useCaches = false
                    setRequestProperty("X-Requested-With", "sn")
                    jar(b).get(url.toURI(), emptyMap())["Cookie"]?.takeIf { it.isNotEmpty() }?.let {
                        setRequestProperty("Cookie", it.joinToString("; "))
                    }
                }
                val code = conn.responseCode
                // Any non-2xx reply is reported with the generic message; the response body is not
                // read.
                if (code !in 200..299) throw ApiError(code, GENERIC)
                conn.inputStream.use { it.readBytes() }
            } catch (_: IOException) {
                forgetBase()
                throw ApiError(0, NO_NET)
            } finally {
                conn.disconnect()
            }
        }
    }
}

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
