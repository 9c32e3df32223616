// STAND-IN for the provider's portal API (`<base>/api/portal/<path>`, see Api.kt), which can't be had
// here. A small HTTP server (com.sun.net.httpserver + org.json) on a free loopback port, run
// in-process by tests and the app's start: PortalStub.start() sets the system property
// "portal.base" that BASES (Api.kt) reads. State is seeded from portal-seed.json; reset() reloads
// it. It stands for a billing service too and answers unpaid: a pay intent stays pending until
// test code sets it paid in `state` (no path or method here does that). The real app file can't be
// had either: GET update serves a placeholder made for the offered app_version (a zip, as an APK
// is, holding one text entry), and chat voice answers are plain tones.
// Paths: `route("GET path") { c -> JSONObject() }` in routes(); throw Fail(code, text) for errors.
package net.prilalor.app2.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.random.Random
import net.prilalor.app2.num
import net.prilalor.app2.obj
import net.prilalor.app2.objs
import net.prilalor.app2.opKind
import net.prilalor.app2.str
import net.prilalor.app2.truthy
import org.json.JSONArray
import org.json.JSONObject

/** An error reply: non-2xx with `error`, and `must_set` when the first password must be changed. */
class Fail(val code: Int, msg: String, val mustSet: Boolean = false) : Exception(msg)

/** Everything the stand-in knows; tests may read it (and only tests may set an intent "paid"). */
class PortalState(seed: JSONObject) {
    val packages = seed.objs("packages")
    val packs = seed.objs("packs")
    val pay: JSONObject = seed.getJSONObject("pay")
    var appVersion: String = seed.optString("app_version")  // the newest app the portal offers
    val accounts = LinkedHashMap<String, JSONObject>()
    val sessions = HashMap<String, String>()               // snme cookie -> username
    val codes = HashMap<String, JSONObject>()              // username -> forgot code {code, until, tries}
    val intents = HashMap<String, JSONObject>()            // username -> current pay intent
    val replies = HashMap<String, Pair<Long, JSONObject>>() // user|op|X-Req-Id -> (time, reply)
    val audio = HashMap<String, Pair<String, Int>>()       // chat message id -> (username, seconds)
    var seq = 100
}

/** One request: the account behind its `snme` cookie, its JSON body and query. */
class Call(val ex: HttpExchange, val key: String, val body: JSONObject, val q: Map<String, String>, val token: String?, var user: JSONObject?) {
    /** The signed-in account; 401 without a session, 403 must_set until the first password is changed (GET me answers, with must_set). */
    val a: JSONObject get() {
        val u = user ?: throw Fail(401, "سجّل دخولك الأول")
        if (u.optBoolean("must_set") && key !in setPassOk)
            throw Fail(403, "غيّر الباسورد الأول قبل ما تكمّل", true)
        return u
    }
    fun login(acc: JSONObject) {
        val t = UUID.randomUUID().toString().replace("-", "")
        PortalStub.state.sessions[t] = acc.str("username")
        ex.responseHeaders.add("Set-Cookie", "snme=$t; Path=/; HttpOnly")
        acc.put("last_login", now())
        user = acc
    }
    private val setPassOk = setOf("GET me", "POST password", "POST logout")
}

private const val DAY = 86400000L
private fun now() = System.currentTimeMillis()
private fun ts(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(ms))
private fun egp(v: Double) = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(Locale.US, v)

object PortalStub {
    @Volatile lateinit var state: PortalState
        private set
    private var server: HttpServer? = null
    private val routes = HashMap<String, (Call) -> Any>()
    private val st get() = state

    /** Starts the server once per JVM; returns its origin and points BASES at it. */
    @Synchronized fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).also {
            reset(); routes()
            it.createContext("/api/portal/") { ex -> handle(ex) }
            it.executor = Executors.newCachedThreadPool { r -> Thread(r, "portal-stub").apply { isDaemon = true } }
            it.start(); server = it
        }
        return "http://127.0.0.1:${s.address.port}".also { System.setProperty("portal.base", it) }
    }

    /** Drops all sessions and changes and reloads the seed data. */
    @Synchronized fun reset() {
        val seed = JSONObject(javaClass.getResource("/portal-seed.json")!!.readText())
        state = PortalState(seed)
        seed.objs("accounts").forEach { a -> state.accounts[a.str("username")] = load(a) }
    }

    /** The code the last `forgot` sent to this user (tests read it here instead of WhatsApp). */
    fun forgotCode(user: String): String? = st.codes[user]?.str("code")

    fun route(key: String, fn: (Call) -> Any) { routes[key] = fn }

    private fun load(a: JSONObject): JSONObject {
        val t = now()
        a.put("created", t + a.num("created_days").toLong() * DAY)
        a.put("renewed", t + a.num("renew_days").toLong() * DAY)
        a.put("exp", a.getLong("renewed") + pkg(a.getInt("current_id")).num("days").toLong() * DAY)
        a.optJSONObject("router")?.let { it.put("taken", t + it.num("taken_days").toLong() * DAY) }
        val old = a.optJSONArray("ledger")?.let { l -> (0 until l.length()).map { l.getJSONObject(it) } }.orEmpty()
        a.put("ledger", JSONArray()).put("chat", JSONArray())
        // Usage in MB a day, oldest first, today last: usage_mb, after older days up to history_days made from its mean.
        val u = a.optJSONArray("usage_mb")?.let { l -> (0 until l.length()).map { l.getDouble(it) } }.orEmpty()
        val mean = if (u.isEmpty()) 0.0 else u.average()
        a.put("history", JSONArray((max(0, a.optInt("history_days") - u.size) downTo 1).map { k -> (mean * (0.7 + 0.06 * (k * 7 % 11))).roundToLong() } + u))
        a.optJSONArray("alerts")?.let { l -> for (i in 0 until l.length()) l.getJSONObject(i).let { it.put("id", "${a.str("username")}-n$i").put("at", t + it.num("days").toLong() * DAY) } }
        old.forEach { e ->
            val at = t + e.num("days").toLong() * DAY
            val x = book(a, e.str("operation"), e.num("amount"), at)
            if (e.has("period_days")) x.put("period_from", ts(at)).put("period_to", ts(at + e.num("period_days").toLong() * DAY))
            listOf("extra_mb", "undone", "method").filter { e.has(it) }.forEach { x.put(it, e.get(it)) }
            if (e.has("method")) topup(x)
        }
        return a
    }

    // ── transport ─────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        val (code, out) = try {
            synchronized(this) { 200 to serve(ex) }
        } catch (f: Fail) {
            f.code to JSONObject().put("error", f.message).apply { if (f.mustSet) put("must_set", true) }
        } catch (e: Exception) {
            500 to JSONObject().put("error", e.toString())
        }
        val bytes = if (out is ByteArray) out else out.toString().toByteArray(Charsets.UTF_8)
        if (!ex.responseHeaders.containsKey("Content-Type"))
            ex.responseHeaders.add("Content-Type", if (out is ByteArray) "audio/wav" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun serve(ex: HttpExchange): Any {
        val path = ex.requestURI.path.removePrefix("/api/portal/")
        val key = "${ex.requestMethod} $path"
        val fn = routes[key] ?: throw Fail(404, "مش موجود: $key")
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val body = if (text.trimStart().startsWith("{")) JSONObject(text) else JSONObject()
        val token = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("snme=") }?.substringAfter('=')
        val user = token?.let { st.sessions[it] }?.let { st.accounts[it] }
        user?.let { settle(it) }
        // A money call repeated with the same X-Req-Id within 10 minutes gets the first answer again.
        val rk = ex.requestHeaders.getFirst("X-Req-Id")?.let { "${user?.str("username")}|$key|$it" }
        rk?.let { st.replies[it] }?.let { (t, r) -> if (now() - t < 600000L) return r }
        val out = fn(Call(ex, key, body, q, token, user))
        if (rk != null && out is JSONObject) st.replies[rk] = now() to out
        return out
    }

    // ── account rules ─────────────────────────────────────────────────────

    private fun pkg(id: Int) = st.packages.firstOrNull { it.num("id").toInt() == id } ?: throw Fail(404, "الباقة دي مش موجودة")
    private fun cur(a: JSONObject) = pkg(a.getInt("current_id"))
    private fun find(who: String): JSONObject? {
        val d = who.filter(Char::isDigit).takeLast(10)
        return st.accounts.values.firstOrNull {
            it.str("username").equals(who.trim(), true) || (d.length == 10 && it.str("mobile").filter(Char::isDigit).endsWith(d))
        }
    }
    private fun advance(a: JSONObject) = a.optJSONObject("advance")?.takeIf { it.getLong("to") > now() }
    private fun openAdvance(a: JSONObject) = a.getJSONArray("ledger").let { l -> (0 until l.length()).map { l.getJSONObject(it) } }
        .firstOrNull { it.str("operation") == "advance" && it.num("paid") == 0.0 && it.num("undone") == 0.0 }
    /** Quota in MB; 0 means an open package. */
    private fun quota(a: JSONObject): Double = cur(a).num("gb").let { gb ->
        if (gb <= 0) 0.0 else gb * 1024 + a.num("extra_mb") + (advance(a)?.num("mb") ?: 0.0)
    }
    private fun status(a: JSONObject) = when {
        a.truthy("disabled") -> "disabled"
        advance(a) != null -> "advance"
        now() > a.getLong("exp") -> "expired"
        quota(a) > 0 && a.num("used_mb") >= quota(a) -> "quota"
        else -> "active"
    }
    private fun renewCost(a: JSONObject, p: JSONObject = pkg(a.getInt("next_id"))) = p.num("price") + (openAdvance(a)?.num("amount") ?: 0.0)
    private fun advanceWhy(a: JSONObject) = when {
        openAdvance(a) != null -> "عندك سلفة لسه ماتسدّدتش — بتتخصم من التجديد الجاي"
        status(a) !in setOf("expired", "quota") -> "السلفة بتبقى متاحة لما الباقة أو الجيجات تخلص"
        else -> ""
    }
    private fun gbWhy(a: JSONObject) = when {
        cur(a).num("gb") <= 0 -> "باقتك مفتوحة من غير حد جيجات"
        status(a) == "expired" -> "الباقة منتهية — جدّد الأول"
        else -> ""
    }
    private fun charge(a: JSONObject, cost: Double) {
        val bal = a.num("balance")
        if (bal < cost) throw Fail(402, "رصيدك ${egp(bal)} جنيه والعملية محتاجة ${egp(cost)} جنيه")
        a.put("balance", bal - cost)
    }

    /** Adds a ledger entry in the shape `invoices` returns. */
    private fun book(a: JSONObject, op: String, amount: Double, at: Long = now()): JSONObject {
        val e = JSONObject().put("id", "T${++st.seq}").put("operation", op).put("amount", amount)
            .put("created", ts(at)).put("undone", 0).put("paid", amount).put("profile", cur(a).str("name"))
        a.getJSONArray("ledger").put(e)
        return e
    }
    private fun topup(e: JSONObject) = e.put("kind", if (e.str("method") == "wallet") "Vodafone Cash" else "InstaPay")
        .put("created_at", e.str("created")).put("amount_cents", (e.num("amount") * 100).roundToLong()).put("status", "completed")

    /** Starts a new period of package id (0 = the next one), paying back an open advance. */
    private fun renew(a: JSONObject, id: Int, op: String): JSONObject {
        val p = pkg(if (id == 0) a.getInt("next_id") else id)
        val adv = openAdvance(a)
        val cost = renewCost(a, p)
        charge(a, cost)
        adv?.let { it.put("paid", it.num("amount")); book(a, "adv_6", it.num("amount")) }
        val t = now()
        a.put("current_id", p.num("id").toInt()).put("next_id", p.num("id").toInt()).put("used_mb", 0).put("extra_mb", 0)
            .put("renewed", t).put("exp", t + p.num("days").toLong() * DAY).remove("advance")
        book(a, op, p.num("price")).put("period_from", ts(t)).put("period_to", ts(a.getLong("exp")))
        return JSONObject().put("offer", p.str("name")).put("expiration", ts(a.getLong("exp"))).put("paid", cost)
    }

    /** Credits an intent that the (test-side) billing marked paid; renews an expired package it covers. */
    private fun settle(a: JSONObject) {
        val i = st.intents[a.str("username")] ?: return
        if (!i.optBoolean("paid") || i.str("status") != "pending") return
        a.put("balance", a.num("balance") + i.num("amount"))
        topup(book(a, "deposit", i.num("amount")).put("method", i.str("method")))
        i.put("status", "done")
        if (status(a) in setOf("expired", "advance") && a.num("balance") >= renewCost(a))
            i.put("renewed", true).put("expiration", renew(a, 0, "adv_13").str("expiration"))
        i.put("money", a.num("balance"))
    }

    private fun offer(a: JSONObject, p: JSONObject) = JSONObject(p.toString())
        .put("current", p.num("id").toInt() == a.getInt("current_id")).put("next", p.num("id").toInt() == a.getInt("next_id"))

    private fun me(a: JSONObject): JSONObject {
        val p = cur(a); val q = quota(a); val used = a.num("used_mb"); val why = advanceWhy(a)
        val o = JSONObject()
        listOf("username", "name", "mobile", "email", "national_id", "pair").forEach { o.put(it, a.str(it)) }
        o.put("status", status(a)).put("created_at", ts(a.getLong("created")))
            .put("last_login_at", if (a.has("last_login")) ts(a.getLong("last_login")) else "")
            // package: the running package; profile: the one the next renewal takes (what `change` sets).
            .put("package", p.str("name")).put("profile", pkg(a.getInt("next_id")).str("name")).put("speed", p.str("speed"))
            .put("days", p.num("days")).put("expiration", ts(a.getLong("exp"))).put("last_renew", ts(a.getLong("renewed")))
            .put("left_min", max(0L, (a.getLong("exp") - now()) / 60000))
            .put("balance", a.num("balance")).put("quota_mb", q).put("used_mb", used)
            .put("left_mb", max(0.0, q - used)).put("extra_mb", a.num("extra_mb"))
            .put("next", offer(a, pkg(a.getInt("next_id")))).put("renew_price", renewCost(a))
            // Renewable when the package has stopped or ends within 3 days; a running one renews by itself at its end.
            .put("can_renew", status(a) != "disabled" && (status(a) != "active" || a.getLong("exp") - now() < 3 * DAY)).put("can_gb", gbWhy(a).isEmpty()).put("gb_why", gbWhy(a))
            .put("can_advance", why.isEmpty()).put("advance_why", why).put("advance_hours", 48)
            .put("bundle", JSONObject().put("name", p.str("name"))).put("packs", JSONArray(st.packs)).put("must_set", a.optBoolean("must_set"))
            .put("app_version", st.appVersion)
        // Features the portal refuses for this account, by LOCKS value, with the reason.
        val off = if (a.truthy("disabled")) "الحساب موقوف — كلّم الدعم" else ""
        o.put("locks", JSONObject().put("router", if (a.has("router")) off else "مفيش راوتر متسجّل على حسابك")
            .put("renew", off).put("quota", off).put("advance", off).put("pay", off))
        advance(a)?.let { o.put("advance", JSONObject().put("to", ts(it.getLong("to"))).put("mb", it.num("mb"))) }
        return o
    }

    private val alertTo = mapOf("quota" to "extra", "daily" to "extra", "expiry" to "renew", "payment" to "payments", "outage" to "diag")
    private fun stored(a: JSONObject) = a.optJSONArray("alerts")?.let { l -> (0 until l.length()).map { l.getJSONObject(it) } }.orEmpty()

    /** The account's alerts in the kinds noteOf reads: those its state makes now, then the stored ones. */
    private fun alerts(a: JSONObject): List<JSONObject> {
        val out = ArrayList<JSONObject>()
        fun al(id: String, kind: String, text: String = "") =
            JSONObject().put("id", id).put("kind", kind).put("text", text).put("to", alertTo[kind].orEmpty()).also { out += it }
        val q = quota(a); val exp = a.getLong("exp"); val bal = a.num("balance"); val cost = renewCost(a)
        val pct = if (q > 0) min(100, (a.num("used_mb") * 100 / q).toInt()) else 0
        // From 80% used, a new alert each tenth (its id changes), once per period.
        if (pct >= 80) al("quota-${a.getLong("renewed")}-${pct / 10}", "quota").put("pct", "$pct")
        val short = if (bal < cost) " — رصيدك ${egp(bal)} جنيه والتجديد محتاج ${egp(cost)} جنيه" else ""
        if (now() > exp) al("expiry-$exp", "expiry", "باقتك خلصت يوم ${ts(exp).take(10)}$short")
        else if (exp - now() < 3 * DAY) al("expiry-$exp", "expiry", "باقتك بتخلص يوم ${ts(exp).take(10)}$short")
        st.intents[a.str("username")]?.let { i ->
            val amt = egp(i.num("amount"))
            if (i.str("status") == "pending" && now() < i.getLong("until")) al(i.str("id"), "payment", "مستنيين تحويلك بـ $amt جنيه لحد ${i.str("expires").substring(11, 16)}")
            if (i.str("status") == "done") al(i.str("id") + "-done", "payment", "وصل تحويلك بـ $amt جنيه — رصيدك ${egp(bal)} جنيه")
        }
        stored(a).sortedByDescending { it.getLong("at") }.forEach { al(it.str("id"), it.str("kind"), it.str("text")) }
        return out
    }

    /** The line diagnosis from the account's state, then an outage running on its line, with the facts behind it. */
    private fun diag(a: JSONObject): JSONObject {
        val m = me(a); val bal = a.num("balance"); val cost = renewCost(a); val exp = ts(a.getLong("exp")).take(16)
        val out = stored(a).firstOrNull { it.str("kind") == "outage" && now() - it.getLong("at") in 0 until it.num("hours").toLong() * 3600000L }
        val loanOrPay = if (m.truthy("can_advance")) "loan" else "pay"
        val (code, title, sub, action) = when (m.str("status")) {
            "disabled" -> listOf("disabled", "حسابك موقوف", "الحساب موقوف — كلّم الدعم", "support")
            "expired" -> listOf("expired", "باقتك خلصت", "باقتك خلصت يوم $exp — جدّد عشان النت يرجع", if (bal >= cost) "renew" else loanOrPay)
            "quota" -> listOf("quota", "الجيجات خلصت", "استهلكت كل جيجات الباقة — زوّد جيجات أو جدّد",
                if (m.truthy("can_gb") && st.packs.any { bal >= it.num("price") }) "extra" else loanOrPay)
            "advance" -> listOf("advance", "شغّال على سلفة", "السلفة شغّالة لحد ${m.obj("advance").str("to").take(16)} — جدّد قبلها", if (bal >= cost) "renew" else "pay")
            else -> if (out != null) listOf("outage", "في عطل على خطك", out.str("text"), "support")
                else listOf("ok", "خطك سليم", "الحساب شغّال؛ لو النت لسه فاصل افحص الراوتر", if (a.has("router")) "router" else "support")
        }
        val lines = listOf("الباقة: ${m.str("package")} (${m.str("speed")})", "الخط: ${m.str("pair")}", "بتنتهي: $exp") +
            (if (m.num("quota_mb") > 0) listOf("الاستهلاك: ${(m.num("used_mb") / 1024).roundToInt()} من ${(m.num("quota_mb") / 1024).roundToInt()} جيجا") else emptyList()) +
            "الرصيد: ${egp(bal)} جنيه — التجديد ${egp(cost)} جنيه"
        return JSONObject().put("code", code).put("title", title).put("sub", sub).put("lines", JSONArray(lines)).put("action", action)
    }

    private fun newPass(a: JSONObject, p: String) {
        if (p.length < 6) throw Fail(400, "الباسورد لازم يكون 6 حروف على الأقل")
        if (p == a.str("password")) throw Fail(400, "اختار باسورد غير القديم")
        a.put("password", p).put("must_set", false)
    }

    private fun router(a: JSONObject) = a.optJSONObject("router") ?: throw Fail(409, "مفيش راوتر متسجّل على حسابك")
    private fun write(a: JSONObject, k: String, v: String) = router(a).let { it.getJSONObject("config").put(k, v); it.put("taken", now()) }
    private val macRe = Regex("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$")

    // ── routes ────────────────────────────────────────────────────────────

    private fun routes() {
        route("GET me") { c ->
            if (c.q["auto"] == "1") {
                // Sign-in by the home line: the account whose PPPoE session has the caller's address.
                val ip = c.ex.remoteAddress.address.hostAddress
                c.login(st.accounts.values.firstOrNull { it.str("line_ip") == ip }
                    ?: throw Fail(403, "مش لاقيين خطك على الشبكة دي — ادخل باليوزر والباسورد"))
            }
            me(c.a)
        }
        route("POST login") { c ->
            // Not 401: a POST's 401 reaches HttpURLConnection in streaming mode without its body (the message).
            val a = find(c.body.str("Username"))
            if (a == null || a.str("password") != c.body.str("Password")) throw Fail(400, "اليوزر أو الباسورد غلط")
            c.login(a); JSONObject().put("ok", true)
        }
        route("POST logout") { c ->
            c.token?.let { st.sessions.remove(it) }
            c.ex.responseHeaders.add("Set-Cookie", "snme=; Path=/; Max-Age=0"); JSONObject().put("ok", true)
        }
        route("POST password") { c ->
            val a = c.a
            if (c.body.has("Old")) { if (c.body.str("Old") != a.str("password")) throw Fail(400, "الباسورد القديم غلط") }
            else if (!a.optBoolean("must_set")) throw Fail(400, "اكتب الباسورد القديم")
            newPass(a, c.body.str("Password")); JSONObject().put("ok", true)
        }
        route("POST email") { c ->
            val e = c.body.str("Email").trim()
            if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(e)) throw Fail(400, "الإيميل مش مظبوط")
            c.a.put("email", e); JSONObject().put("ok", true)
        }
        route("POST forgot") { c ->
            val a = find(c.body.str("Username")) ?: throw Fail(404, "مش لاقيين حساب باليوزر أو الرقم ده")
            val m = a.str("mobile")
            if (m.length < 4) return@route JSONObject().put("sent", false).put("message", "مفيش رقم موبايل على الحساب — كلّم الدعم")
            val code = Random.nextInt(100000, 1000000).toString()
            st.codes[a.str("username")] = JSONObject().put("code", code).put("until", now() + 600000L).put("tries", 0)
            JSONObject().put("sent", true).put("message", "بعتنالك كود على واتساب على الرقم اللي آخره ${m.takeLast(3)}")
        }
        route("POST forgot/verify") { c ->
            val a = find(c.body.str("Username")) ?: throw Fail(404, "مش لاقيين حساب باليوزر أو الرقم ده")
            val u = a.str("username")
            val k = st.codes[u]?.takeIf { it.getLong("until") > now() } ?: throw Fail(400, "الكود انتهى — اطلب كود جديد")
            if (k.str("code") != c.body.str("Code").trim()) {
                if (k.getInt("tries") >= 4) st.codes.remove(u) else k.put("tries", k.getInt("tries") + 1)
                throw Fail(400, "الكود غلط")
            }
            val p = c.body.str("NewPassword")
            if (p.isEmpty()) return@route JSONObject().put("ok", true)
            newPass(a, p); st.codes.remove(u); c.login(a)
            JSONObject().put("username", u).put("logged_in", true)
        }
        route("GET offers") { c ->
            val a = c.a
            JSONObject().put("offers", JSONArray(st.packages.map { offer(a, it) })).put("packs", JSONArray(st.packs))
        }
        route("GET invoices") { c ->
            val l = c.a.getJSONArray("ledger")
            JSONObject().put("invoices", JSONArray((l.length() - 1 downTo 0).map { l.get(it) }))
        }
        route("GET sessions") { c ->
            val u = c.a.optJSONArray("usage_mb") ?: JSONArray()
            val day0 = now() / DAY * DAY
            JSONObject().put("sessions", JSONArray((0 until u.length()).reversed().map { i ->
                val start = day0 - (u.length() - 1 - i) * DAY; val mb = u.getDouble(i)
                JSONObject().put("start", ts(start)).put("stop", ts(start + DAY - 1000))
                    .put("down", (mb * 0.92 * 1048576).toLong()).put("up", (mb * 0.08 * 1048576).toLong())
            }))
        }
        route("GET pay/info") { c ->
            JSONObject(st.pay.toString()).put("methods", JSONArray(listOf("wallet", "instapay"))).put("balance", c.a.num("balance"))
        }
        route("POST pay/intent") { c ->
            val a = c.a; val m = c.body.str("Method"); val amt = c.body.num("Amount").roundToInt()
            if (m != "wallet" && m != "instapay") throw Fail(400, "اختار طريقة الدفع")
            if (amt < st.pay.num("min") || amt > st.pay.num("max")) throw Fail(400, "المبلغ لازم يكون بين ${egp(st.pay.num("min"))} و${egp(st.pay.num("max"))} جنيه")
            var from = c.body.str("From")
            if (from.isNotEmpty() && !Regex("^01[0125][0-9]{8}$").matches(from)) throw Fail(400, "اكتب الرقم صح (11 رقم يبدأ بـ 01)")
            if (from.isNotEmpty()) a.put("wallet_from", from) else from = a.str("wallet_from")
            // InstaPay gets piasters no other open intent uses, so the transfer can be told apart.
            val cents = if (m == "wallet") 0 else (1..99).first { p ->
                st.intents.values.none { it.str("status") == "pending" && it.num("amount") == amt + p / 100.0 } }
            val until = now() + 30 * 60000L
            val i = JSONObject().put("id", "pi_${++st.seq}").put("method", m).put("amount", amt + cents / 100.0)
                .put("status", "pending").put("expires", ts(until)).put("until", until)
            val wallets = st.pay.getJSONArray("wallets")
            if (m == "wallet") i.put("need_from", from.isEmpty()).put("from", from).put("wallets", wallets)
                .put("ussd", JSONObject().put("vf", "*9*7*${wallets.getString(0)}*$amt#"))
            else i.put("instapay", st.pay.str("instapay"))
            st.intents[a.str("username")] = i; i
        }
        route("GET pay/intent") { c ->
            val i = st.intents[c.a.str("username")] ?: throw Fail(404, "مفيش عملية دفع مفتوحة")
            if (i.str("status") == "pending" && now() > i.getLong("until")) i.put("status", "expired")
            i
        }
        route("POST advance") { c ->
            val a = c.a; val why = advanceWhy(a)
            if (why.isNotEmpty()) throw Fail(409, why)
            val p = cur(a); val to = now() + 48 * 3600000L
            val mb = if (p.num("gb") > 0) max(1024.0, p.num("gb") * 1024 / 10) else 0.0
            // The fee is the package's price for the advance's hours, paid back at the next renewal.
            val fee = ceil(p.num("price") * 48 / (p.num("days") * 24))
            a.put("advance", JSONObject().put("to", to).put("mb", mb))
            book(a, "advance", fee).put("paid", 0).put("adv_mb", mb).put("period_from", ts(now())).put("period_to", ts(to))
            JSONObject().put("expiration", ts(to)).put("mb", mb)
        }
        route("POST quota") { c ->
            val a = c.a
            val pk = st.packs.firstOrNull { it.num("id") == c.body.num("PackID") } ?: throw Fail(404, "الباقة دي مش موجودة")
            gbWhy(a).takeIf { it.isNotEmpty() }?.let { throw Fail(409, it) }
            charge(a, pk.num("price"))
            a.put("extra_mb", a.num("extra_mb") + pk.num("gb") * 1024)
            book(a, "quota", pk.num("price")).put("extra_mb", pk.num("gb") * 1024)
            JSONObject().put("gb", pk.str("gb")).put("price", pk.num("price"))
        }
        route("POST renew") { c -> renew(c.a, c.body.num("ProfileID").toInt(), "renew") }
        route("POST change") { c ->
            val p = pkg(c.body.num("ProfileID").toInt())
            c.a.put("next_id", p.num("id").toInt()); JSONObject().put("next", p.str("name"))
        }
        route("GET service") { c -> JSONObject(c.a.getJSONObject("service").toString()) }
        route("GET router-restore") { c ->
            val r = c.a.optJSONObject("router") ?: return@route JSONObject().put("ok", false)
            JSONObject().put("ok", true).put("config", JSONObject(r.getJSONObject("config").toString()))
                .put("taken", ts(r.getLong("taken"))).put("mac", r.str("mac")).put("lan_mac", r.str("lan_mac")).put("wan_mac", r.str("wan_mac"))
        }
        route("POST router/wifi") { c ->
            val p = c.body.str("Password")
            if (p.length !in 8..63) throw Fail(400, "باسورد الواي فاي من 8 لـ 63 حرف")
            write(c.a, "wl0_wpa_psk", p); JSONObject().put("ok", true)
        }
        route("POST router/control/hide") { c ->
            write(c.a, "wl0_closed", if (c.body.truthy("Hide")) "1" else "0"); JSONObject().put("ok", true)
        }
        route("POST router/control/block") { c ->
            val mac = c.body.str("Mac").uppercase()
            if (!macRe.matches(mac)) throw Fail(400, "عنوان الجهاز مش مظبوط")
            val r = router(c.a)
            val set = r.optJSONArray("blocked")?.let { b -> (0 until b.length()).map { b.getString(it) } }.orEmpty().toMutableSet()
            if (c.body.truthy("Block")) set += mac else set -= mac
            r.put("blocked", JSONArray(set.toList())); JSONObject().put("blocked", r.getJSONArray("blocked"))
        }
        route("POST router/control/kids") { c ->
            val b = c.body; val r = router(c.a)
            val rules = r.optJSONObject("rules") ?: JSONObject().also { r.put("rules", it) }
            val macs = b.optJSONArray("Macs") ?: JSONArray()
            if (macs.length() == 0 || (0 until macs.length()).any { !macRe.matches(macs.getString(it)) }) throw Fail(400, "اختار جهاز واحد على الأقل")
            if (b.num("Days").toInt() !in 1..127) throw Fail(400, "اختار يوم واحد على الأقل")
            if (b.num("Begin") !in 0.0..1439.0 || b.num("End") !in 0.0..1439.0) throw Fail(400, "الوقت مش مظبوط")
            var slot = b.num("Slot", -1.0).toInt()
            if (slot < 0) slot = (1..49).firstOrNull { !rules.has("$it") } ?: throw Fail(409, "مفيش مكان لقاعدة جديدة على الراوتر")
            else if (!rules.has("$slot")) throw Fail(404, "القاعدة دي مش موجودة")
            // A new rule is named past the highest number in use (SN:kids1, SN:kids2, ...); an edit keeps its name.
            val desc = rules.optJSONObject("$slot")?.str("desc") ?: ("SN:kids" + ((rules.keys().asSequence()
                .mapNotNull { rules.getJSONObject(it).str("desc").removePrefix("SN:kids").toIntOrNull() }.maxOrNull() ?: 0) + 1))
            rules.put("$slot", JSONObject().put("slot", slot).put("desc", desc).put("enabled", b.truthy("Enabled")).put("begin", b.num("Begin").toInt())
                .put("end", b.num("End").toInt()).put("days", b.num("Days").toInt()).put("macs", macs))
            JSONObject().put("slot", slot)
        }
        route("POST router/control/kids-delete") { c ->
            router(c.a).optJSONObject("rules")?.remove("${c.body.num("Slot").toInt()}") ?: throw Fail(404, "القاعدة دي مش موجودة")
            JSONObject().put("ok", true)
        }
        route("GET router/devices") { c ->
            val r = router(c.a)
            JSONObject().put("ssid", r.getJSONObject("config").str("wl0_ssid")).put("devices", r.optJSONArray("devices") ?: JSONArray())
        }
        route("GET router/control") { c ->
            val r = router(c.a); val cf = r.getJSONObject("config"); val tz = cf.str("tm_tz")
            val rules = r.optJSONObject("rules") ?: JSONObject()
            JSONObject().put("blocked", r.optJSONArray("blocked") ?: JSONArray())
                .put("kids", JSONArray(rules.keys().asSequence().sortedBy { it.toInt() }.map { rules.get(it) }.toList()))
                .put("devices", r.optJSONArray("devices") ?: JSONArray()).put("hidden", cf.str("wl0_closed") == "1")
                // Egypt time: the router's zone unset, or EET / UTC-2 / GMT-2.
                .put("tz_ok", tz.isEmpty() || listOf("EET", "UTC-2", "GMT-2").any { it in tz })
        }
        route("GET alerts") { c -> JSONObject().put("alerts", JSONArray(alerts(c.a))) }
        route("GET diag") { c -> diag(c.a) }
        route("GET usage") { c ->
            val h = c.a.getJSONArray("history"); val today = LocalDate.now()
            val (from, to) = try { LocalDate.parse(c.q["from"]) to LocalDate.parse(c.q["to"]) } catch (_: Exception) { throw Fail(400, "الفترة مش مظبوطة") }
            JSONObject().put("days", JSONArray((0 until h.length()).mapNotNull { i ->
                val d = today.minusDays((h.length() - 1 - i).toLong()); val mb = h.getDouble(i)
                if (d < from || d > to) null
                else JSONObject().put("day", d.toString()).put("down", (mb * 0.92 * 1048576).toLong()).put("up", (mb * 0.08 * 1048576).toLong())
            }))
        }
        route("GET chat") { c -> JSONObject().put("on", true).put("messages", c.a.getJSONArray("chat")) }
        route("POST chat") { c ->
            val a = c.a; val t = c.body.str("Text").trim(); val voice = c.body.truthy("Voice")
            if (t.isEmpty()) throw Fail(400, "اكتب رسالتك")
            val mine = say(a, "in", t, voice)
            val r = say(a, "out", answer(a, t), voice)
            // A voice question gets a voice answer: a tone as long as the reply would take to read.
            if (voice) { r.put("audio", true); st.audio[r.str("id")] = a.str("username") to (r.str("text").length / 15 + 1).coerceAtMost(30) }
            JSONObject().put("id", mine.str("id")).put("reply", r.str("id"))
        }
        route("GET chat/audio") { c ->
            val (_, secs) = st.audio[c.q["id"].orEmpty()]?.takeIf { it.first == c.a.str("username") } ?: throw Fail(404, "مفيش صوت للرسالة دي")
            wav(secs)
        }
        // The newest app on offer, for a signed-in account: a placeholder file for that version, not an installable app.
        route("GET update") { c ->
            c.a // signed-in only
            c.ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
            ByteArrayOutputStream().also { b -> ZipOutputStream(b).use { z ->
                z.putNextEntry(ZipEntry("PLACEHOLDER.txt").apply { time = 0L })
                z.write("Portal stand-in placeholder for app version ${st.appVersion}; not an installable app.\n".toByteArray())
            } }.toByteArray()
        }
    }

    private fun say(a: JSONObject, dir: String, text: String, voice: Boolean) = JSONObject().put("id", "m${++st.seq}")
        .put("dir", dir).put("text", text).put("at", ts(now()).take(16)).put("voice", voice).put("audio", false)
        .also { a.getJSONArray("chat").put(it) }

    /**
     * The rule-based assistant: answers from the account's state in the user's language, with the
     * chips it offers as CHATGO keys written `[[key]]` in the text. "renew" asks first; "yes" then renews.
     */
    private fun answer(a: JSONObject, t: String): String {
        val ar = t.any { it in '\u0600'..'\u06FF' }
        fun r(en: String, arText: String) = if (ar) arText else en
        val s = t.lowercase(); fun has(vararg w: String) = w.any { it in s }
        val m = me(a); val bal = egp(m.num("balance")); val next = m.getJSONObject("next").str("name")
        val cost = egp(m.num("renew_price")); val end = m.str("expiration").take(10)
        val pending = a.remove("pending")
        return when {
            pending == "renew" && (s.startsWith("yes") || s.startsWith("أيوه")) -> try {
                val e = renew(a, 0, "renew").str("expiration").take(10)
                r("Done — «$next» is renewed until $e. [[package]]", "تمام — «$next» اتجدّدت لحد $e. [[package]]")
            } catch (f: Fail) { "${f.message} [[pay]]" }
            pending != null && (s.startsWith("no") || s.startsWith("لأ")) -> r("OK, nothing was changed.", "تمام، مغيّرتش حاجة.")
            has("renew", "تجديد", "جدد", "جدّد") -> if (m.num("balance") >= m.num("renew_price")) {
                a.put("pending", "renew")
                r("Renew «$next» for $cost EGP from your balance ($bal EGP)? [[yes]] [[no]]", "أجدّدلك «$next» بـ $cost جنيه من رصيدك ($bal جنيه)؟ [[yes]] [[no]]")
            } else r("Renewing «$next» needs $cost EGP and your balance is $bal EGP. [[pay]] [[renew]]", "تجديد «$next» محتاج $cost جنيه ورصيدك $bal جنيه. [[pay]] [[renew]]")
            has("wifi", "wi-fi", "واي فاي", "وايفاي", "password", "باسورد") -> r("You can change or share the Wi-Fi password here. [[wifi]]", "تقدر تغيّر باسورد الواي فاي أو تشاركه من هنا. [[wifi]]")
            has("router", "device", "راوتر", "أجهزة", "اجهزة") -> r("Here is your router and who is connected. [[router]] [[devices]]", "ده الراوتر بتاعك والأجهزة المتصلة. [[router]] [[devices]]")
            has("advance", "loan", "سلفة", "سلفه") -> if (m.truthy("can_advance")) r("You can take an advance now. [[loan]]", "تقدر تاخد سلفة دلوقتي. [[loan]]")
                else "${m.str("advance_why")} [[support]]"
            has("balance", "pay", "top up", "رصيد", "اشحن", "شحن", "ادفع") -> r("Your balance is $bal EGP. [[pay]] [[payments]]", "رصيدك $bal جنيه. [[pay]] [[payments]]")
            has("slow", "no internet", "not working", "بطيء", "فاصل", "مفيش نت", "النت") -> when (m.str("status")) {
                "expired" -> r("Your package ended on $end. [[renew]] [[loan]]", "باقتك خلصت يوم $end. [[renew]] [[loan]]")
                "quota" -> r("Your GB are used up. [[extra]] [[loan]]", "الجيجات خلصت. [[extra]] [[loan]]")
                else -> r("Your line is active; let's check the router. [[router]] [[support]]", "خطك شغّال؛ تعالى نشوف الراوتر. [[router]] [[support]]")
            }
            has("gb", "giga", "usage", "quota", "جيجا", "استهلاك") -> {
                val used = egp((m.num("used_mb") / 1024).roundToInt().toDouble()); val q = egp((m.num("quota_mb") / 1024).roundToInt().toDouble())
                r("You used $used of $q GB; your package ends on $end. [[usage]] [[extra]]", "استهلكت $used من $q جيجا؛ الباقة بتخلص يوم $end. [[usage]] [[extra]]")
            }
            has("package", "plan", "باقة", "باقه") -> r("Your package is «${m.str("package")}»; the next renewal is «$next». [[package]]", "باقتك «${m.str("package")}»؛ والتجديد الجاي «$next». [[package]]")
            else -> r("I can help with your balance, renewal, GB, advance and router. [[support]]", "أقدر أساعدك في الرصيد والتجديد والجيجات والسلفة والراوتر. [[support]]")
        }
    }

    /** A plain 8 kHz 8-bit mono WAV tone of the given length. */
    private fun wav(secs: Int): ByteArray {
        val n = 8000 * secs
        val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
        for (i in 0 until n) b.put((128 + 40 * sin(2 * PI * 440 * i / 8000)).toInt().toByte())
        return b.array()
    }
}
