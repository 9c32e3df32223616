/*
 * Reads and changes a home router's settings through its web pages, sending all HTTP traffic over
 * the phone's Wi‑Fi link. Each public suspend operation runs on Dispatchers.IO. It builds a Ctx
 * with where(), scrapes key/value settings with nvram() or filterNv(), checks that the router
 * belongs to the user with mustBeHis() or guard(), then writes changes through post(). Every
 * request passes through call(), which is serialized on the shared gate lock and retries a failed
 * GET once. A POST whose body went out but got no reply surfaces as SentNoAnswer, so it is
 * reported rather than resent. Access rules live in numbered slots and are written one slot at a
 * time, then read back to confirm the write.
 */
package net.prilalor.app2

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.PatternMatcher
import android.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.URLEncoder

object TomatoLocal {

    /**
     * control() compares tm_tz with this value and setEgyptTime() writes it, so both use this one
     * constant.
     */
    const val EGYPT_TZ = ""
    const val SOON_AR = ""
    /**
     * freeSlot() only searches slots 0 to 49, that is, 0 until this limit.
     */
    private const val MAX_RULES = 50

    /**
     * send() puts these into a Basic Authorization header on every request, and a 401 reply is
     * reported as a refused login.
     */
    private const val USER = "admin"
    private const val PASS = "admin"

    /**
     * kind tags the failure for callers to branch on. The code uses "nowifi" (no usable Wi‑Fi),
     * "notmine" (wrong or foreign router), an empty kind for the VPN case and "other" by default.
     */
    class NotLocal(msg: String, val kind: String = "other") : Exception(msg)

    /**
     * Holds the Network that sockets are bound to, the router's IPv4 address as text, and whether
     * any VPN network was seen. call1() uses the VPN flag only to choose its error message.
     */
    internal class Ctx(val net: Network, val ip: String, val vpn: Boolean = false)

    /**
     * Lock shared by every call() so that only one HTTP exchange with the router runs at a time.
     */
    private val gate = Any()

    /**
     * Fallback used by where(). It registers a callback for Wi‑Fi networks without asking for the
     * INTERNET capability, so a router with no internet still matches. It returns the first
     * network reported available, or null after 2.5 s or if registration throws. The finally block
     * unregisters the callback whether the wait succeeds or times out.
     */
    private suspend fun wifiNet(cm: ConnectivityManager): Network? {
        val req = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        val d = CompletableDeferred<Network?>()
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                d.complete(network)
            }
        }
        try {
            cm.registerNetworkCallback(req, cb)
        } catch (e: Throwable) {
            return null
        }
        return try {
            withTimeoutOrNull(2500) { d.await() }
        } finally {
            try { cm.unregisterNetworkCallback(cb) } catch (e: Throwable) {}
        }
    }

    /**
     * Picks the network in this order: the active network, then any listed network, then
     * wifiNet(). Each candidate must have Wi‑Fi transport and no VPN transport. It then resolves
     * the router's address and rejects it unless it is a private (site-local) address.
     */
    internal suspend fun where(app: Context): Ctx {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: throw NotLocal("")
        // Returns false when the network is null or has no capabilities, so such networks are
        // skipped rather than failing.
        fun isWifi(n: Network?): Boolean {
            val c = n?.let { cm.getNetworkCapabilities(it) } ?: return false
            return c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                    !c.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        }
        // الشبكة الافتراضية الأول لو هي وايفاي، لو لأ ندور بين كل الشبكات
        val net = cm.activeNetwork?.takeIf { isWifi(it) }
            ?: cm.allNetworks.firstOrNull { isWifi(it) }
            ?: wifiNet(cm)?.takeIf { isWifi(it) }
            ?: throw NotLocal("الموبايل مش على واي فاي", "nowifi")

        // عنوان الراوتر: الـ gateway الافتراضي، وإلا gateway الـ DHCP، وإلا العنوان الاحتياطي
        val props = cm.getLinkProperties(net)
        // Takes the first default route whose gateway is IPv4 and not the wildcard address.
        // Without one it falls back to the DHCP gateway, and then to the last-resort lookup.
        val routerAddr = props?.routes
            ?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address && !it.gateway!!.isAnyLocalAddress }
            ?.gateway as? Inet4Address
            ?: run {
                @Suppress("DEPRECATION")
                val gw = (app.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
                    ?.runCatching { dhcpInfo?.gateway }?.getOrNull() ?: 0
                // The DHCP gateway int stores the first octet in its lowest byte, so bytes are
                // taken low to high. For example, 0x0101A8C0 gives C0, A8, 01, 01, which is
                // 192.168.1.1. A value of 0 means no gateway is known.
                if (gw != 0)
                    InetAddress.getByAddress(
                        byteArrayOf((gw and 0xff).toByte(), (gw shr 8 and 0xff).toByte(),
                            (gw shr 16 and 0xff).toByte(), (gw shr 24 and 0xff).toByte())
                    ) as? Inet4Address
                else null
            }
            ?: InetAddress.getByName("") as Inet4Address

        // isSiteLocalAddress accepts only 10/8, 172.16/12 and 192.168/16, so a public gateway
        // address fails with "notmine".
        if (!routerAddr.isSiteLocalAddress) {
            throw NotLocal("عنوان الراوتر مش عنوان بيت (${routerAddr.hostAddress})", "notmine")
        }
        // VPN على الموبايل: نطلع خطأ مفهوم بدل "مش بيرد"
        val vpn = cm.allNetworks.any {
            cm.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
        return Ctx(net, routerAddr.hostAddress ?: throw NotLocal("مفيش عنوان للراوتر"), vpn)
    }

    // عنوان الموبايل نفسه على الواي فاي
    fun myWifiIp(app: Context): String = runCatching {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.allNetworks
            .filter { cm.getNetworkCapabilities(it)?.let { c ->
                c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } == true }
            .flatMap { cm.getLinkProperties(it)?.linkAddresses ?: emptyList() }
            .mapNotNull { (it.address as? Inet4Address)?.hostAddress }
            .firstOrNull()
            ?: ""
    }.getOrDefault("")

    // يوزر الـ PPPoE اللي على الراوتر لازم يبقى يوزر العميل نفسه
    internal fun mustBeHis(nv: Map<String, String>, user: String) {
        val his = listOf("", "", "", "", "").mapNotNull { nv[it]?.trim()?.takeIf(String::isNotEmpty) }
        if (user.isNotBlank() && his.any { it.equals(user.trim(), ignoreCase = true) }) return
        throw NotLocal("الراوتر ده عليه يوزر «${his.firstOrNull().orEmpty()}» مش يوزرك", "notmine")
    }

    /**
     * On IOException only a GET is retried, once after 400 ms, and a second failure propagates.
     * Thread.sleep runs while gate is held, so other requests wait through the pause too.
     * SentNoAnswer only arises for requests with a form body.
     */
    internal fun call(
        cx: Ctx, method: String, path: String,
        form: Map<String, String>? = null, readTimeout: Int = 9000
    ): Pair<Int, String> = synchronized(gate) {
        try {
            call1(cx, method, path, form, readTimeout)
        } catch (e: IOException) {
            // الـ GET بس بيتعاد مرة واحدة بعد ٤٠٠ م.ث
            if (method != "GET") throw e
            Thread.sleep(400)
            call1(cx, method, path, form, readTimeout)
        }
    }

    /**
     * Opens the connection through cx.net so traffic goes over the Wi‑Fi network even when another
     * network is the default. SentNoAnswer passes through untouched. With a VPN present, failures
     * become NotLocal. If the socket could not be bound (EPERM or "Binding socket"), the request
     * is retried once over an unbound connection.
     */
    private fun call1(
        cx: Ctx, method: String, path: String,
        form: Map<String, String>?, readTimeout: Int
    ): Pair<Int, String> {
        val url = java.net.URL("http://${cx.ip}$path")
        return try {
            send(cx.net.openConnection(url) as HttpURLConnection, cx, method, form, readTimeout)
        } catch (e: IOException) {
            if (e is SentNoAnswer) throw e  // اترسل ومافيش رد: ما نعيدش الأمر
            if (cx.vpn) throw NotLocal(
                "عندك VPN شغّال على الموبايل — اقفله عشان تقدر تتحكم في راوتر البيت", "")
            val msg = e.message ?: ""
            // ربط السوكت بالشبكة اترفض: نجرّب اتصال عادي من غير ربط
            if (e is java.net.SocketException && msg.contains("EPERM", true))
                return send(url.openConnection() as HttpURLConnection, cx, method, form, readTimeout)
            if (e is java.net.SocketException && msg.contains("Binding socket", true))
                return send(url.openConnection() as HttpURLConnection, cx, method, form, readTimeout)
            throw e
        }
    }

    /**
     * Uses a 3.5 s connect timeout and the caller's read timeout, does not follow redirects, and
     * asks for the connection to close. A form becomes a URL-encoded body sent with a fixed
     * length. Replies of 400 or more are read from errorStream, and at most the first 2,097,152
     * bytes are decoded as UTF-8.
     */
    private fun send(
        conn: HttpURLConnection, cx: Ctx, method: String,
        form: Map<String, String>?, readTimeout: Int
    ): Pair<Int, String> {
        // Becomes true only after the whole body is written. From then on, any I/O failure means
        // the router may already have acted.
        var sent = false
        try {
            conn.connectTimeout = 3500
            conn.readTimeout = readTimeout
            conn.requestMethod = method
            conn.instanceFollowRedirects = false
            // مفيش keep-alive → كل طلب في جلسة لوحده
            conn.useCaches = false
            conn.setRequestProperty("Connection", "close")
            conn.setRequestProperty(
                "Authorization",
                "Basic " + Base64.encodeToString("$USER:$PASS".toByteArray(), Base64.NO_WRAP)
            )
            if (form != null) {
                val body = form.entries.joinToString("&") { (k, v) ->
                    val key = URLEncoder.encode(k, "UTF-8")
                    val value = URLEncoder.encode(v, "UTF-8")
                    "$key=$value"
                }.toByteArray()
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.setRequestProperty("Referer", "http://${cx.ip}/advanced-wireless.asp")
                conn.setFixedLengthStreamingMode(body.size)
                conn.outputStream.use { it.write(body) }
                sent = true
            }
            val code = conn.responseCode
            // 401: مفيش داعي نقرا الصفحة
            if (code == 401) return Pair(401, "")
            val respStream = if (code >= 400) conn.errorStream else conn.inputStream
            val body = respStream?.use {
                val data = it.readBytes()
                String(data, 0, minOf(data.size, 2097152), Charsets.UTF_8)
            } ?: ""
            return Pair(code, body)
        } catch (e: IOException) {
            // الطلب اتبعت ومفيش رد: نعلّم ده عشان ما يتعادش
            if (sent && e !is SentNoAnswer) throw SentNoAnswer(e)
            throw e
        } finally {
            conn.disconnect()  // نقفل دايماً
        }
    }

    // إعدادات الراوتر في nvram على صفحتين
    internal val reNvram = Regex("")
    internal val reDev = Regex("")
    internal val reName = Regex("")
    private val rePort = Regex("")

    /**
     * Merges the key/value pairs of two pages, read in order. A request failure becomes NotLocal
     * carrying the exception class and the first 80 characters of its message. A 401 stops with
     * NotLocal, and other non-200 pages are skipped. A result without http_id is rejected as
     * "notmine", and that key is the token every later POST needs.
     */
    internal fun nvram(cx: Ctx): Map<String, String> {
        val map = HashMap<String, String>()
        for (page in listOf("/advanced-wireless.asp", "/basic-network.asp")) {
            val (code, html) = try {
                call(cx, "GET", page)
            } catch (e: Exception) {
                throw NotLocal(
                    "الراوتر ${cx.ip} مش بيرد (${e.javaClass.simpleName}: ${e.message.orEmpty().take(80)})"
                )
            }
            if (code == 401) throw NotLocal("الراوتر رفض الدخول (الباسورد مش admin)")
            if (code != 200) continue
            for (r in reNvram.findAll(html)) {
                val k = r.groupValues[1]
                val v = r.groupValues[2].replace("\\'", "'")
                // القيمة الفاضية ما تمسحش قيمة موجودة
                if (v.isNotEmpty() || map[k].isNullOrEmpty()) map[k] = v
            }
        }
        if (map["http_id"].isNullOrEmpty())
            throw NotLocal("الراوتر ${cx.ip} مش Tomato", "notmine")
        return map
    }

    // نوحّد شكل الماك
    internal fun mac(s: String) = s.replace("-", ":").replace(".", ":").uppercase()

    /**
     * Uses wl0_ssid, and falls back to wl_ssid when that is blank.
     */
    internal fun ssidOf(nv: Map<String, String>) = nv["wl0_ssid"].orEmpty().ifBlank { nv["wl_ssid"].orEmpty() }

    suspend fun ssid(app: Context, user: String): String = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        ssidOf(nv)
    }

    /**
     * An IOException on the device page gives an empty device list rather than an error. Names are
     * keyed by normalized MAC, and a MAC listed twice keeps only its first entry.
     */
    suspend fun devices(app: Context, user: String): Devs = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        val (code, html) = try {
            call(cx, "GET", "/status-devices.asp")
        } catch (e: IOException) {
            Pair(0, "")
        }
        val names = if (code == 200)
            reName.findAll(html).associate { mac(it.groupValues[1]) to it.groupValues[2] }
        else emptyMap()
        val list = if (code == 200)
            reDev.findAll(html).map {
                val m = mac(it.groupValues[2])
                Dev(names[m].orEmpty(), it.groupValues[1], m)
            }.distinctBy { it.mac }.toList()
        else emptyList()
        Devs(ssidOf(nv), list)
    }

    /**
     * Writes the same key to every radio and restarts wireless. If post() reports the request went
     * out but got no reply, the result is PROBABLY_OK rather than an error.
     */
    suspend fun setWifi(app: Context, user: String, pass: String): SetResult = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        val id = nv["http_id"].orEmpty()
        val form = linkedMapOf("_http_id" to id, "_commit" to "1", "_service" to "wireless-restart")
        for (p in radios(nv)) form["${p}_wpa_psk"] = pass
        if (post(cx, id, form)) SetResult.OK else SetResult.PROBABLY_OK
    }

    suspend fun status(app: Context, user: String): Status = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        // Hidden state is read from the first radio prefix only. radios() never returns an empty
        // list, so first() is safe to call.
        Status(nv["t_model_name"].orEmpty(), ssidOf(nv), nv["${radios(nv).first()}_closed"] == "1")
    }

    suspend fun shareInfo(app: Context, user: String): Pair<String, String> = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        Pair(ssidOf(nv), nv["${radios(nv).first()}_wpa_psk"].orEmpty())
    }

    /**
     * Any HTTP status counts as reachable, including 401. Every exception, from where() as well as
     * from the request, yields false.
     */
    suspend fun gatewayReachable(app: Context): Boolean = withContext(Dispatchers.IO) {
        try {
            val cx = where(app)
            call(cx, "GET", "/").first > 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Tries /restrict.asp, then /advanced-restrict.asp if the first page is not 200. I/O failures
     * become a generic Exception and 401 becomes NotLocal("auth"). The id comes from http_id, else
     * from an inline match on the page, else is empty. Rule strings come from rruleN keys, or else
     * from the page's rrules array. sawKeys is true only if at least one rule string was found.
     */
    internal fun readRules(cx: Ctx): Rules {
        var (code, html) = try {
            call(cx, "GET", "/restrict.asp")
        } catch (e: IOException) {
            throw Exception("الراوتر مش بيرد — جرّب تاني")
        }
        if (code == 401) throw NotLocal("auth")
        if (code != 200) {
            val second = try {
                call(cx, "GET", "/advanced-restrict.asp")
            } catch (e: IOException) {
                throw Exception("الراوتر مش بيرد — جرّب تاني")
            }
            code = second.first
            html = second.second
            if (code == 401) throw NotLocal("auth")
        }
        if (code != 200) throw Exception("مقدرتش أقرا قواعد الراوتر")
        val nv = HashMap<String, String>()
        // Unlike nvram(), a later duplicate key overwrites an earlier one here, even when its
        // value is empty.
        for (m in reNvram.findAll(html)) nv[m.groupValues[1]] = m.groupValues[2].replace("\\'", "'")
        val id = nv["http_id"] ?: Regex("").find(html)?.groupValues?.get(1) ?: ""
        val raw = HashMap<Int, String>()
        for ((k, v) in nv) {
            // For example, the key "rrule12" fills raw[12]. Keys such as "rrules" do not match.
            val m = Regex("^rrule(\\d+)\$").find(k)
            if (m != null) raw[m.groupValues[1].toInt()] = v
        }
        // لو مفيش مفاتيح rruleN، نقرا مصفوفة rrules من الصفحة
        if (raw.isEmpty()) {
            val arr = Regex("rrules\\s*=\\s*\\[(.*?)\\];", RegexOption.DOT_MATCHES_ALL).find(html)
            if (arr != null) {
                // Each single-quoted element, backslash escapes included, is unescaped and stored
                // under its position. For example, ['a','b\'c'] gives raw[0]="a" and raw[1]="b'c".
                Regex("'((?:\\\\.|[^'\\\\])*)'").findAll(arr.groupValues[1]).forEachIndexed { i, m ->
                    raw[i] = jsUnescape(m.groupValues[1])
                }
            }
        }
        return Rules(cx, id, raw, raw.isNotEmpty())
    }

    /**
     * Turns \xHH into that character, \n and \t into newline and tab, and any other \c into c. A
     * lone trailing backslash is kept. For example, "a\x41b" becomes "aAb", while "\xZZ" becomes
     * "xZZ" because the hex fails to parse.
     */
    private fun jsUnescape(s: String): String {
        val sb = StringBuilder()
        var i = 0
        while (i < s.length) {
            val ch = s[i]
            if (ch == '\\' && i + 1 < s.length) {
                val next = s[i + 1]
                // The escape needs two characters after the x. "\x4" has too few, so it becomes
                // "x4".
                val hex = if (next == 'x' && i + 3 < s.length) s.substring(i + 2, i + 4).toIntOrNull(16) else null
                if (hex != null) {
                    sb.append(hex.toChar())
                    i += 4
                    continue
                }
                sb.append(
                    when (next) {
                        'n' -> '\n'
                        't' -> '\t'
                        else -> next
                    }
                )
                i += 2
                continue
            }
            sb.append(ch)
            i++
        }
        return sb.toString()
    }

    // القاعدة: on|begin|end|days|macs|...|desc
    private fun parse(slot: Int, v: String): Rule? {
        val p = v.split("|")
        if (p.size < 9) return null
        val desc = p.subList(8, p.size).joinToString("|")
        return Rule(
            slot,
            p[0] == "1",
            p[1].toIntOrNull() ?: -1,
            p[2].toIntOrNull() ?: -1,
            p[3].toIntOrNull() ?: 127,
            p[4].split(">").map { mac(it.trim()) }.filter { it.isNotEmpty() },
            desc
        )
    }

    /**
     * Keeps only rules that parse and whose description starts with the marker passed to
     * startsWith, ordered by slot number.
     */
    internal fun ours(r: Rules): List<Rule> =
        r.raw.mapNotNull { (slot, v) -> parse(slot, v)?.takeIf { it.desc.startsWith("") } }
            .sortedBy { it.slot }

    /**
     * Refuses to pick a slot unless rules and an id were read. It returns the lowest slot from 0
     * to 49 that is missing or blank. For example, raw {0:"x", 2:"y"} gives 1. It throws when all
     * 50 slots are filled.
     */
    internal fun freeSlot(r: Rules): Int {
        if (!r.sawKeys || r.id.isEmpty())
            throw Exception("مقدرتش أقرا قواعد الراوتر — مش هغيّر حاجة")
        for (i in 0 until MAX_RULES) {
            if (r.raw[i].isNullOrBlank()) return i
        }
        throw Exception("قواعد الراوتر مليانة")
    }

    /**
     * Produces exactly the 9-field layout parse() reads back. For example, (true, -1, -1, 127, [A,
     * B], d) gives "1|-1|-1|127|A>B||||d".
     */
    internal fun ruleStr(enabled: Boolean, begin: Int, end: Int, days: Int, macs: List<String>, desc: String) =
        (if (enabled) "1" else "0") + "|" + begin + "|" + end + "|" + days + "|" +
                macs.joinToString(">") + "||||" + desc

    /**
     * Will not overwrite a non-blank slot unless it parses and carries the marker. It posts the
     * slot with a 15 s timeout, which restarts the restriction service. It then waits and rereads,
     * and requires the stored string to equal value exactly. Writing "" clears a slot, and a
     * missing slot reads back as "", which matches. Any IOException, SentNoAnswer included, is
     * reported here as no reply.
     */
    internal suspend fun writeRule(r: Rules, slot: Int, value: String) {
        val old = r.raw[slot] ?: ""
        if (old.isNotBlank()) {
            val rule = parse(slot, old)
            if (rule == null || !rule.desc.startsWith(""))
                throw Exception("المكان ده مش بتاعنا — مش هغيّره")
        }
        val form = linkedMapOf(
            "_http_id" to r.id, "_commit" to "1",
            "_service" to "restrict-restart", "rrule$slot" to value
        )
        val code = try {
            call(r.cx, "POST", "/tomato.cgi?_http_id=" + URLEncoder.encode(r.id, "UTF-8"), form, 15000).first
        } catch (e: IOException) {
            throw Exception("الراوتر ما ردّش — جرّب تاني")
        }
        if (code == 401) throw NotLocal("auth")
        if (code >= 400) throw Exception("الراوتر رفض التغيير ($code)")
        // Pause before reading back, giving the router time to apply the change.
        delay(1500)
        // نقرا القاعدة تاني ونتأكد إنها اتحفظت
        val back = try {
            readRules(r.cx).raw[slot] ?: ""
        } catch (e: Exception) {
            throw Exception("اتبعت للراوتر بس مقدرتش أتأكد — افتح الصفحة تاني بعد شوية")
        }
        if (back != value) throw Exception("الراوتر ما حفظش التغيير — جرّب تاني")
    }

    /**
     * devices() already locates the router and checks ownership. A block is one of our rules with
     * both begin and end negative, meaning no time window. The blocked set holds the MACs of
     * enabled blocks only, and every other rule counts as a kids schedule.
     */
    suspend fun control(app: Context, user: String): Control = withContext(Dispatchers.IO) {
        val devs = devices(app, user).list
        val cx = where(app)
        val nv = nvram(cx)
        val rules = ours(readRules(cx))
        val (blocks, kids) = rules.partition { it.begin < 0 && it.end < 0 }
        Control(blocks.filter { it.enabled }.flatMap { it.macs }.toSet(), kids, devs, nv["tm_tz"] == EGYPT_TZ)
    }

    /**
     * The Boolean from post() is ignored, so a request sent without a reply still counts as
     * success.
     */
    suspend fun setEgyptTime(app: Context, user: String): Unit = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        val id = nv["http_id"].orEmpty()
        post(cx, id, linkedMapOf("_http_id" to id, "_commit" to "1", "tm_tz" to EGYPT_TZ))
    }

    /**
     * Blocking adds a new all-day rule for the MAC only if no block of ours already lists it.
     * Unblocking clears the whole slot of the first matching rule, which removes every MAC in that
     * rule.
     */
    suspend fun setBlocked(app: Context, user: String, mac: String, block: Boolean): Unit =
        withContext(Dispatchers.IO) {
            val cx = where(app)
            mustBeHis(nvram(cx), user)
            val r = readRules(cx)
            val m = TomatoLocal.mac(mac)
            val old = ours(r).firstOrNull { it.begin < 0 && it.end < 0 && m in it.macs }
            if (block) {
                if (old == null) writeRule(r, freeSlot(r), ruleStr(true, -1, -1, 127, listOf(m), ""))
            } else if (old != null) {
                writeRule(r, old.slot, "")
            }
        }

    /**
     * A null slot takes a new free slot. A given slot is overwritten only if writeRule() accepts
     * it, that is, it is empty or one of ours.
     */
    suspend fun saveKids(
        app: Context, user: String, slot: Int?, enabled: Boolean, begin: Int, end: Int, days: Int,
        macs: List<String>
    ): Unit = withContext(Dispatchers.IO) {
        val cx = where(app)
        mustBeHis(nvram(cx), user)
        val r = readRules(cx)
        val target = slot ?: freeSlot(r)
        writeRule(r, target, ruleStr(enabled, begin, end, days, macs.map { mac(it) }, ""))
    }

    suspend fun deleteKids(app: Context, user: String, slot: Int): Unit = withContext(Dispatchers.IO) {
        val cx = where(app)
        mustBeHis(nvram(cx), user)
        writeRule(readRules(cx), slot, "")
    }

    // الراديوهات اللي ليها مفاتيح في nvram
    internal fun radios(nv: Map<String, String>): List<String> =
        listOf("", "", "").filter { p -> nv.keys.any { it.startsWith(p + "_") } }
            .ifEmpty { listOf("") }

    /**
     * Normalizes each entry, keeps only those matching the MAC pattern, and drops duplicates,
     * keeping the first.
     */
    private fun macsOf(s: String): List<String> =
        s.split(*charArrayOf()).map { mac(it.trim()) }.filter { Regex("").matches(it) }.distinct()

    /**
     * Overlays the wireless-filter page on nvram(), with page values replacing existing ones.
     * NotLocal for 401 is not an IOException, so it passes through the catch. A non-200 page
     * leaves only the nvram values.
     */
    internal fun filterNv(cx: Ctx): Map<String, String> {
        val map = HashMap(nvram(cx))
        try {
            val (code, html) = call(cx, "GET", "/basic-wfilter.asp")
            if (code == 401) throw NotLocal("auth")
            if (code == 200) {
                for (m in reNvram.findAll(html)) map[m.groupValues[1]] = m.groupValues[2].replace("\\'", "'")
            }
        } catch (e: IOException) {
            throw NotLocal("الراوتر ${cx.ip} مش بيرد (${e.javaClass.simpleName})")
        }
        return map
    }

    /**
     * Each value comes from the first radio, falling back to the wl_ key. mode defaults to
     * "disabled". If max is not an integer, for example empty, max is 0 and maxKnown is false.
     */
    internal fun wfOf(nv: Map<String, String>): WFilter {
        val p = radios(nv).first()
        val mode = nv["${p}_macmode"].orEmpty().ifBlank { nv["wl_macmode"].orEmpty() }.ifBlank { "disabled" }
        val list = nv["${p}_maclist"].orEmpty().ifBlank { nv["wl_maclist"].orEmpty() }
        val max = nv["${p}_maxassoc"].orEmpty().ifBlank { nv["wl_maxassoc"].orEmpty() }
        return WFilter(mode, macsOf(list), max.toIntOrNull() ?: 0, max.toIntOrNull() != null)
    }

    suspend fun wfilter(app: Context, user: String): WFilter = withContext(Dispatchers.IO) {
        val nv = filterNv(where(app))
        mustBeHis(nv, user)
        wfOf(nv)
    }

    // بعد تغيير من غير رد: نستنى الراوتر يرجع ونقرا إعداداته (١٠ محاولات كل ٤ ثواني)
    internal suspend fun readBack(app: Context, user: String): Map<String, String>? {
        for (i in 0 until 10) {
            delay(4000)
            try {
                val nv = filterNv(where(app))
                mustBeHis(nv, user)
                return nv
            } catch (e: Throwable) {
            }
        }
        return null
    }

    // false: الطلب اتبعت بس الراوتر ما ردّش
    internal fun post(cx: Ctx, id: String, form: Map<String, String>): Boolean {
        val code = try {
            call(cx, "POST", "/tomato.cgi?_http_id=" + URLEncoder.encode(id, "UTF-8"), form, 15000).first
        } catch (e: SentNoAnswer) {
            return false
        } catch (e: IOException) {
            throw Exception("الراوتر ما ردّش — ما اتغيّرش حاجة، جرّب تاني")
        }
        if (code == 401) throw NotLocal("auth")
        if (code >= 400) throw Exception("الراوتر رفض التغيير ($code)")
        return true
    }

    suspend fun setWFilter(
        app: Context, user: String, mode: String, macs: List<String>, mustKeep: String
    ): Unit = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = filterNv(cx)
        mustBeHis(nv, user)
        val id = nv["http_id"].orEmpty()
        // mustKeep is appended before cleanup, so it stays in the list. Blank entries are dropped,
        // then normalized and deduplicated. For example, ["aa-bb-cc-dd-ee-ff",
        // "AA:BB:CC:DD:EE:FF"] plus a blank mustKeep gives one entry.
        val list = (macs + mustKeep).filter { it.isNotBlank() }.map { mac(it) }.distinct()
        val form = linkedMapOf("_http_id" to id, "_commit" to "1")
        for (p in radios(nv)) {
            form["${p}_macmode"] = mode
            form["${p}_maclist"] = list.joinToString(" ")
        }
        post(cx, id, form)
    }

    suspend fun setMaxAssoc(app: Context, user: String, n: Int): Unit = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = filterNv(cx)
        mustBeHis(nv, user)
        val id = nv["http_id"].orEmpty()
        val form = linkedMapOf("_http_id" to id, "_commit" to "1")
        for (p in radios(nv)) form["${p}_maxassoc"] = n.toString()
        post(cx, id, form)
    }

    suspend fun hiddenState(app: Context, user: String): Boolean = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        nv["${radios(nv).first()}_closed"] == "1"
    }

    suspend fun setHidden(app: Context, user: String, hide: Boolean): Unit = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        val id = nv["http_id"].orEmpty()
        val form = linkedMapOf("_http_id" to id, "_commit" to "1")
        for (p in radios(nv)) form["${p}_closed"] = if (hide) "1" else "0"
        post(cx, id, form)
    }

    /**
     * false means the request went out but the router did not reply.
     */
    suspend fun setSsidName(app: Context, user: String, ssid: String): Boolean = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        val id = nv["http_id"].orEmpty()
        val form = linkedMapOf("_http_id" to id, "_commit" to "1")
        for (p in radios(nv)) form["${p}_ssid"] = ssid
        post(cx, id, form)
    }

    /**
     * Reads the fixed "wl0.1" prefix. supported is true when any key starts with that prefix
     * followed by "_".
     */
    suspend fun guestInfo(app: Context, user: String): Guest = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        val g = "wl0.1"
        Guest(
            nv["${g}_bss_enabled"] == "1",
            nv["${g}_ssid"].orEmpty(),
            nv["${g}_wpa_psk"].orEmpty(),
            nv.keys.any { it.startsWith(g + "_") }
        )
    }

    /**
     * Writes the enable flag, SSID and key under the same fixed prefix. The Boolean comes from
     * post().
     */
    suspend fun setGuest(app: Context, user: String, on: Boolean, ssid: String, pass: String): Boolean =
        withContext(Dispatchers.IO) {
            val cx = where(app)
            val nv = nvram(cx)
            mustBeHis(nv, user)
            val id = nv["http_id"].orEmpty()
            val g = "wl0.1"
            val form = linkedMapOf(
                "_http_id" to id, "_commit" to "1",
                "${g}_radio" to if (on) "1" else "0", "${g}_ssid" to ssid, "${g}_wpa_psk" to pass
            )
            post(cx, id, form)
        }

    // حالة بورتات الراوتر من صفحة الحالة
    internal fun ports(cx: Ctx): Map<Int, String> {
        for (page in listOf("/status-data.jsx", "/status-overview.asp")) {
            try {
                val (code, html) = call(cx, "GET", page)
                if (code == 200) {
                    val i = html.indexOf("etherstates")
                    if (i >= 0) {
                        val part = html.substring(i, minOf(html.length, i + 600))
                        val map = rePort.findAll(part)
                            .associate { it.groupValues[1].toInt() to it.groupValues[2].trim() }
                        if (map.isNotEmpty()) return map
                    }
                }
            } catch (e: IOException) {
            }
        }
        return emptyMap()
    }

    /**
     * Returns the first non-empty trimmed value among the candidate keys, or "" when there is
     * none.
     */
    internal fun pppUserOf(nv: Map<String, String>): String =
        listOf("", "", "").mapNotNull { nv[it]?.trim()?.takeIf(String::isNotEmpty) }.firstOrNull() ?: ""

    /**
     * Has no ownership check and only reads. portsKnown requires states for all of ports 0 to 4.
     * mac4 is the last four hex digits, so "AA:BB:CC:DD:EE:FF" gives "EEFF". open is true when the
     * first radio's security mode is "disabled".
     */
    suspend fun probe(app: Context): Probe = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        val p = ports(cx)
        Probe(
            nv["t_model_name"].orEmpty(),
            pppUserOf(nv),
            p,
            p.isNotEmpty() && (0..4).all { p[it] != null },
            mac(nv["et0macaddr"].orEmpty()).replace(":", "").takeLast(4),
            ssidOf(nv),
            nv["${radios(nv).first()}_security_mode"] == "disabled"
        )
    }

    // ما نغيّرش في راوتر عميل تاني، ولا وكل الكابلات لسه متوصلة
    internal fun guard(cx: Ctx, nv: Map<String, String>, user: String) {
        val his = pppUserOf(nv)
        if (his.isNotEmpty() && !his.equals(user.trim(), ignoreCase = true))
            throw Exception("الراوتر ده عليه يوزر عميل تاني «$his» — مش هغيّر فيه حاجة. كلّم الدعم")
        val p = ports(cx)
        if (p.isEmpty() || (0..4).any { p[it] == null })
            throw Exception("الراوتر ده ما بيقولش حالة البورتات — مش هقدر أتأكد إن الكابلات مشالة. كلّم الدعم")
        if ((0..4).any { p[it] != "DOWN" })
            throw Exception("لسه في كابل متوصل في الراوتر — شيل كل الكابلات (حتى كابل النت) وجرّب تاني")
    }

    /**
     * Fetches a fresh http_id from /basic-network.asp even when the page is not 200. It falls back
     * to the id already in nv, and throws if both are empty.
     */
    internal fun idOf(cx: Ctx, nv: Map<String, String>): String {
        val (code, html) = try {
            call(cx, "GET", "/basic-network.asp")
        } catch (e: IOException) {
            throw Exception("الراوتر مش بيرد — جرّب تاني")
        }
        if (code == 401)
            throw Exception("الراوتر رفض الدخول — اتأكد إنه اتعمله ريست (الباسورد admin)")
        val id = reNvram.findAll(html).firstOrNull { it.groupValues[1] == "http_id" }?.groupValues?.get(2)
            ?: nv["http_id"] ?: ""
        if (id.isEmpty()) throw Exception("مقدرتش أفتح إعدادات الراوتر — جرّب تاني")
        return id
    }

    /**
     * Guarded and using a fresh id, it sets the SSID, WPA2 with PSK2/AES and the key on every
     * radio, then restarts wireless. Returns post()'s Boolean.
     */
    suspend fun setupWifi(app: Context, user: String, ssid: String, wpa: String): Boolean =
        withContext(Dispatchers.IO) {
            val cx = where(app)
            val nv = nvram(cx)
            guard(cx, nv, user)
            val id = idOf(cx, nv)
            val form = linkedMapOf("_http_id" to id, "_commit" to "1", "_service" to "wireless-restart")
            for (p in radios(nv)) {
                form["${p}_ssid"] = ssid
                // A reset router's network is open, so the password needs WPA2 turned on with it.
                form["${p}_security_mode"] = "wpa2_personal"
                form["${p}_akm"] = "psk2"
                form["${p}_crypto"] = "aes"
                form["${p}_wpa_psk"] = wpa
            }
            post(cx, id, form)
        }

    /**
     * Switches the WAN to PPPoE with the given credentials. The SSID is changed on every radio
     * only when a non-blank one is given.
     */
    suspend fun setupLine(app: Context, user: String, pass: String, ssid: String): Unit =
        withContext(Dispatchers.IO) {
            val cx = where(app)
            val nv = nvram(cx)
            guard(cx, nv, user)
            val id = idOf(cx, nv)
            val form = linkedMapOf(
                "_http_id" to id, "_commit" to "1",
                "wan_proto" to "pppoe", "ppp_username" to user, "ppp_passwd" to pass
            )
            if (ssid.isNotBlank()) for (p in radios(nv)) form["${p}_ssid"] = ssid
            post(cx, id, form)
        }

    // نطلب شبكة الراوتر بعد الريست (اسمها بيبدأ بـ Tomato ومفيش عليها نت)
    internal suspend fun connectReset(app: Context): Pair<Network, ConnectivityManager.NetworkCallback> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) throw Exception("الميزة دي محتاجة أندرويد 10 أو أحدث")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: throw NotLocal("")
        val spec = WifiNetworkSpecifier.Builder()
            .setSsidPattern(PatternMatcher("Tomato", PatternMatcher.PATTERN_PREFIX))
            .build()
        val req = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(spec)
            .build()
        val d = CompletableDeferred<Network>()
        val cb = TomatoLocalConnectResetCallback(d)
        try {
            cm.requestNetwork(req, cb)
        } catch (e: Throwable) {
            throw NotLocal("مقدرتش أفتح قايمة الواي فاي — جرّب تاني", "nowifi")
        }
        val net = try {
            // A timeout returns null, which leads to the unregister and "nowifi" below. Any
            // exception, cancellation included, unregisters first and then rethrows.
            withTimeoutOrNull(90000) { tomatoLocalConnectResetNet(d) }
        } catch (e: Throwable) {
            try { cm.unregisterNetworkCallback(cb) } catch (e1: Throwable) {}
            throw e
        }
        if (net != null) return Pair(net, cb)
        try { cm.unregisterNetworkCallback(cb) } catch (e: Throwable) {}
        throw NotLocal("ما اتوصلناش بشبكة الراوتر — جرّب تاني", "nowifi")
    }

    internal fun releaseReset(app: Context, callback: ConnectivityManager.NetworkCallback) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (cm != null) {
            try { cm.unregisterNetworkCallback(callback) } catch (e: Throwable) {}
        }
    }

    /**
     * Guarded and using a fresh id, it writes the normalized WAN MAC, the PPP credentials, and the
     * SSID and key on every radio. Returns post()'s Boolean.
     */
    suspend fun restoreReset(app: Context, user: String, inp: RestoreInput): Boolean =
        withContext(Dispatchers.IO) {
            val cx = where(app)
            val nv = nvram(cx)
            guard(cx, nv, user)
            val id = idOf(cx, nv)
            val form = linkedMapOf(
                "_http_id" to id, "_commit" to "1",
                "mac_wan" to mac(inp.wanMac),
                "ppp_username" to inp.pppUser, "ppp_passwd" to inp.pppPass
            )
            for (p in radios(nv)) {
                form["${p}_ssid"] = inp.ssid
                form["${p}_wpa_psk"] = inp.wifiPass
            }
            post(cx, id, form)
        }

    /**
     * Sends _reboot without _commit. A request sent without a reply is accepted silently.
     */
    suspend fun reboot(app: Context, user: String): Unit = withContext(Dispatchers.IO) {
        val cx = where(app)
        val nv = nvram(cx)
        mustBeHis(nv, user)
        val id = nv["http_id"].orEmpty()
        post(cx, id, linkedMapOf("_http_id" to id, "_reboot" to "1"))
    }

    /**
     * blocked holds the normalized MACs of enabled all-day blocks, and kids holds our other rules.
     * tzOk is true when tm_tz equals EGYPT_TZ.
     */
    data class Control(
        val blocked: Set<String>,
        val kids: List<Rule>,
        val devices: List<Dev>,
        val tzOk: Boolean
    )

    data class Dev(val name: String, val ip: String, val mac: String)

    data class Devs(val ssid: String, val list: List<Dev>)

    data class Guest(val on: Boolean, val ssid: String, val pass: String, val supported: Boolean)

    data class Probe(
        val model: String,
        val pppUser: String,
        val ports: Map<Int, String>,
        val portsKnown: Boolean,
        val mac4: String,
        val ssid: String,
        val open: Boolean
    ) {
        /**
         * True only when all five ports 0 to 4 are known and every one reads "DOWN".
         */
        val allDown: Boolean
            get() = portsKnown && (0..4).all { ports[it] == "DOWN" }
    }

    data class RestoreInput(
        val regMac: String,
        val lanMac: String,
        val wanMac: String,
        val ssid: String,
        val wifiPass: String,
        val pppUser: String,
        val pppPass: String
    )

    /**
     * slot is the N in rruleN. begin and end are -1 when absent, and both negative marks an
     * all-day block. macs are already normalized.
     */
    data class Rule(
        val slot: Int,
        val enabled: Boolean,
        val begin: Int,
        val end: Int,
        val days: Int,
        val macs: List<String>,
        val desc: String
    )

    /**
     * raw maps a slot number to its unparsed rule string. id is the token writeRule() posts.
     * sawKeys tells freeSlot() whether any rule strings were read.
     */
    internal class Rules(val cx: Ctx, val id: String, val raw: Map<Int, String>, val sawKeys: Boolean)

    /**
     * Being an IOException, it flows through the same catch blocks. call1() and send() rethrow it
     * unchanged, and post() catches it first so it can return false.
     */
    class SentNoAnswer(cause: Throwable? = null) : IOException("sent, no answer", cause)

    /**
     * PROBABLY_OK means the change was sent but the router dropped the reply, as when wireless
     * restarts.
     */
    enum class SetResult { OK, PROBABLY_OK }

    data class Status(val model: String, val ssid: String, val hidden: Boolean)

    /**
     * max is 0 and maxKnown is false when the router gave no integer limit.
     */
    data class WFilter(val mode: String, val macs: List<String>, val max: Int, val maxKnown: Boolean)

}
