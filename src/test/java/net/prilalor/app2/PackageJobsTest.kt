package net.prilalor.app2

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.launch
import net.prilalor.app2.stubs.PortalStub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home, Services, renew, extra GB, advance, package choice and switch, against the portal stand-in. */
@RunWith(RobolectricTestRunner::class)
class PackageJobsTest {
    @get:Rule val app = AppRule("ahmed", "home2024")
    private val vm get() = app.vm
    private val acc get() = PortalStub.state.accounts["ahmed"]!!
    private fun tr(en: String, ar: String) = vm.tr(T(en, ar))
    private fun home() = app.until { vm.cur == "home" && vm.me != null && vm.offers.isNotEmpty() }
    /** Changes the account on the portal's side, then lets the app load it again. */
    private fun portal(vararg kv: Pair<String, Any>) {
        kv.forEach { (k, v) -> acc.put(k, v) }
        onApp { load(true) }
        app.until { vm.bal == acc.num("balance") }
    }
    /** Runs a Vm call on the app's scope (the main thread stays free for the app) and waits for its result. */
    private fun <R> onApp(fn: suspend Vm.() -> R): Result<R> {
        var r: Result<R>? = null
        vm.scope.launch { r = runCatching { vm.fn() } }
        app.until { r != null }
        return r!!
    }

    /**
     * Taps the first node showing exactly [text] through its click action, as the tile's own tap does
     * (the assistant's floating button, which wanders over the screen, can't catch it).
     */
    private fun tap(text: String) = app.click(text, exact = true)

    @Test fun homeDashboard() {
        home()
        // ahmed: 60 of 140 GB used, the package ends in 2 days.
        listOf("Ahmed", tr("Your current package", "باقتك الحالية"), vm.f.nDays(2), vm.f.G(140.0 * 1024)).forEach { assertTrue(it, app.shows(it)) }
        vm.go("notif")                                      // the bell
        app.until { vm.cur == "notes" }
        vm.back()
        vm.intent = JSONObject().put("id", "pi_1").put("method", "wallet").put("amount", 50)
        vm.payStage = "wait"; vm.payWatch = true
        tap(tr("Continue payment ▸", "تكملة الدفع ◂"))
        app.until { vm.cur == "pay" }
    }

    @Test fun servicesTab() {
        home()
        tap(tr("Services", "الخدمات"))
        app.until { vm.cur == "services" }
        listOf(tr("From your balance", "من رصيدك"), tr("3 choices", "3 اختيارات"), "Super Quota 140").forEach { assertTrue(it, app.shows(it)) }
        tap(tr("Balance", "الرصيد"))
        app.until { vm.cur == "payments" }
    }

    @Test fun renewFromBalance() {
        home()
        app.until { vm.invs.isNotEmpty() }   // the ledger comes after me
        val exp = acc.getLong("exp"); val n = vm.invs.size
        tap(tr("Services", "الخدمات"))
        tap(tr("Renew package", "تجديد الباقة"))
        tap(tr("Renew from my balance", "جدّد من رصيدك"))
        tap(tr("Renew now", "جدّد دلوقتي"))
        app.waitText(tr("Renewed", "اتجدّدت باقتك"))
        assertEquals(70.0, acc.num("balance"), 0.0)
        assertTrue(acc.getLong("exp") > exp + 25 * 86400000L)
        assertTrue(app.shows(vm.f.E(70.0)))
        app.until { vm.invs.size == n + 1 }
        assertEquals("renew", str(vm.invs.first(), "operation"))
    }

    @Test fun shortBalanceOffersThePayScreen() {
        home()
        portal("balance" to 100.0)
        tap(tr("Services", "الخدمات"))
        tap(tr("Renew package", "تجديد الباقة"))
        tap(tr("Pay 150 EGP", "ادفع 150 جنيه"))
        app.until { vm.cur == "pay" }
        assertEquals(150, vm.payAmt); assertEquals(150.0, vm.payNeed, 0.0)
        vm.back()
        tap(tr("Pay another amount", "ادفع مبلغ تاني"))
        app.until { vm.cur == "pay" && vm.fm != null }
        assertFalse(vm.payFixed); assertEquals(150.0, vm.payNeed, 0.0)
    }

    @Test fun extraGb() {
        home()
        tap(tr("Add GB", "إضافة جيجا"))
        tap(tr("Choose", "اختارها"))                        // the 10 GB pack, 30 EGP
        tap(tr("Buy", "اشتري"))
        app.waitText(tr("10 GB added", "اتضافوا 10 جيجا"))
        assertEquals(290.0, acc.num("balance"), 0.0); assertEquals(10240.0, acc.num("extra_mb"), 0.0)
        // Too little balance: the pay screen asks for the pack's price.
        vm.tabTo("home"); portal("balance" to 20.0)
        tap(tr("Add GB", "إضافة جيجا"))
        tap(tr("Choose", "اختارها"))
        app.until { vm.cur == "pay" }
        assertEquals(30, vm.payAmt)
    }

    @Test fun advanceOnceThenRefused() {
        home()
        portal("used_mb" to 150000.0)                      // GB used up: an advance is offered
        tap(tr("Advance", "سلفة"))
        tap(tr("Take the advance", "خد السلفة"))
        tap(tr("Take it", "فعّلها"))
        app.waitText(tr("Your advance is on", "السلفة اتفعّلت"))
        assertTrue(acc.has("advance"))
        val why = "عندك سلفة لسه ماتسدّدتش"
        vm.tabTo("home"); tap(tr("Advance", "سلفة"))
        app.waitText(why)
        val e = onApp { moneyCall("advance", JSONObject()) }.exceptionOrNull() as ApiError
        assertEquals(409, e.code); assertTrue(e.message!!.startsWith(why))
    }

    @Test fun chooseNextRenewal() {
        home()
        tap(tr("Days left", "الأيام المتبقية"))
        app.until { vm.cur == "package" }
        tap(tr("Choose", "اختارها"))                        // the first offer that isn't yours: Super Quota 250
        tap(tr("Confirm", "تأكيد"))
        app.waitText("«Super Quota 250»")
        assertEquals(2, acc.getInt("next_id"))
        app.until { vm.ownName == "Super Quota 250" }
        assertEquals("Super Quota 140", str(vm.me, "package"))
        assertTrue(vm.ownIsNext)
    }

    @Test fun switchPackage() {
        home()
        tap(tr("Change package", "تغيير الباقة"))
        tap("Super Speed 200")
        tap(tr("Confirm", "تأكيد"))
        app.waitText("«Super Speed 200»")
        assertEquals(3, acc.getInt("next_id")); assertEquals(1, acc.getInt("current_id"))
        app.until { tr("Next renewal", "التجديد الجاي") in app.texts() }   // the card's tag
    }

    @Test fun switchWhenEndedRenewsNowOrAsksForTheDifference() {
        home()
        portal("used_mb" to 150000.0)
        tap(tr("Change package", "تغيير الباقة"))
        tap("Tal2a 40")                                     // 90 EGP of 320: renewed on it now
        tap(tr("Confirm", "تأكيد"))
        app.waitText(tr("Renewed", "اتجدّدت باقتك"))
        assertEquals(4, acc.getInt("current_id")); assertEquals(230.0, acc.num("balance"), 0.0)
        vm.tabTo("home"); portal("used_mb" to 50000.0, "balance" to 100.0)
        tap(tr("Change package", "تغيير الباقة"))
        tap("Super Speed 200")                              // 450 EGP of 100: pay the difference
        tap(tr("Confirm", "تأكيد"))
        app.until { vm.cur == "pay" }
        assertEquals(350, vm.payAmt); assertEquals(3, acc.getInt("next_id")); assertEquals(4, acc.getInt("current_id"))
    }

    @Test fun renewRetriedWithItsRequestIdIsChargedOnce() {
        home()
        val n = acc.getJSONArray("ledger").length()
        val body = JSONObject().put("ProfileID", 1)
        val drop = dropper()
        try {
            Api::class.java.getDeclaredField("base").apply { isAccessible = true }.set(vm.api, "http://127.0.0.1:${drop.address.port}")
            val e = onApp { moneyCall("renew", body) }.exceptionOrNull() as ApiError
            assertEquals(0, e.code)                         // the answer was lost, the renewal was made
            assertEquals(70.0, acc.num("balance"), 0.0)
        } finally { drop.stop(0) }
        assertEquals("Super Quota 140", onApp { moneyCall("renew", body) }.getOrThrow().str("offer"))
        assertEquals(70.0, acc.num("balance"), 0.0)
        assertEquals(n + 1, acc.getJSONArray("ledger").length())
        // A definite answer frees the id: the next renewal is a new one.
        assertEquals(402, (onApp { moneyCall("renew", body) }.exceptionOrNull() as ApiError).code)
        // An id is kept for 10 minutes.
        val at = java.util.AbstractMap.SimpleEntry("renew {}", "id" to 0L)
        assertFalse(moneyCallExpired(600000L)(at)); assertTrue(moneyCallExpired(600001L)(at))
    }

    /** A portal origin that passes each call on to the stand-in with ahmed's session, then drops the connection unanswered. */
    private fun dropper() = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).apply {
        val cookie = "snme=" + PortalStub.state.sessions.entries.first { it.value == "ahmed" }.key
        createContext("/") { ex ->
            (URL(System.getProperty("portal.base") + ex.requestURI).openConnection() as HttpURLConnection).run {
                requestMethod = ex.requestMethod; doOutput = true
                setRequestProperty("Cookie", cookie); setRequestProperty("X-Req-Id", ex.requestHeaders.getFirst("X-Req-Id"))
                outputStream.use { it.write(ex.requestBody.readBytes()) }
                responseCode
            }
            ex.close()
        }
        start()
    }
}
