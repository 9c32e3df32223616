/*
 * Exercises Api call by call against PortalStub, one portal job per test: sign-in and password
 * setting, renewal, pay intents, chat, router settings, parental controls and alerts. setUp
 * restarts PortalStub with a fresh seed and clears Api's cookies, so every test begins signed out.
 * call and err wrap Api.call in runBlocking; err returns the ApiError that a call must throw. Some
 * tests also read or change PortalStub.state directly.
 */
package net.prilalor.app2

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.prilalor.app2.stubs.PortalStub
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's Api against the portal stand-in (stubs/PortalStub.kt), one job a test. */
@RunWith(RobolectricTestRunner::class)
class PortalApiTest {
    private lateinit var api: Api

    @Before fun setUp() {
        PortalStub.start(); PortalStub.reset()
        api = Api(ApplicationProvider.getApplicationContext())
        api.clearCookies()
    }

    private fun call(path: String, body: JSONObject? = null, reqId: String? = null) = runBlocking { api.call(path, body, reqId) }
    private fun err(path: String, body: JSONObject? = null): ApiError =
        try { call(path, body); fail("$path should fail"); throw AssertionError() } catch (e: ApiError) { e }
    private fun login(u: String, p: String) = call("login", JSONObject().put("Username", u).put("Password", p))

    @Test fun loginThenMe() {
        // Calls made before sign-in give 401, and a wrong password gives 400 with a message of its
        // own rather than GENERIC.
        assertEquals(401, err("me").code)
        val e = err("login", JSONObject().put("Username", "ahmed").put("Password", "nope"))
        assertEquals(400, e.code); assertTrue(e.message != GENERIC)
        // Signing in by phone number reaches the same ahmed account.
        login("01012345678", "home2024")
        assertTrue(api.hasSession())
        val me = call("me")
        assertEquals("ahmed", me.str("username")); assertEquals("active", me.str("status"))
    }

    @Test fun firstPasswordMustBeSet() {
        login("mona", "480615")
        // Until a password is set, me flags must_set and other calls fail with mustSet.
        assertTrue(call("me").truthy("must_set")); assertTrue(err("offers").mustSet)
        call("password", JSONObject().put("Password", "mona-own-1"))
        assertEquals("mona", call("me").str("username"))
        api.clearCookies(); login("mona", "mona-own-1")
    }

    @Test fun forgotCodeSetsPasswordAndSignsIn() {
        assertTrue(call("forgot", JSONObject().put("Username", "ahmed")).truthy("sent"))
        val f = JSONObject().put("Username", "ahmed").put("NewPassword", "")
        // f is copied through toString, so the wrong code x never enters f; f.put further down
        // changes f itself.
        assertEquals(400, err("forgot/verify", JSONObject(f.toString()).put("Code", "x")).code)
        val code = PortalStub.forgotCode("ahmed")!!
        assertTrue(call("forgot/verify", f.put("Code", code).put("NewPassword", "fresh-pass")).truthy("logged_in"))
        assertEquals("ahmed", call("me").str("username"))
    }

    @Test fun renewChargesOncePerRequestId() {
        login("ahmed", "home2024")
        // r shows 250 paid and the balance ends at 70, which means one charge only, since the
        // second call reuses rq-1. A further renewal without an id is refused with 402.
        val r = call("renew", JSONObject().put("ProfileID", 0), "rq-1")
        call("renew", JSONObject().put("ProfileID", 0), "rq-1")
        assertEquals(250.0, r.num("paid"), 0.0)
        assertEquals(70.0, call("me").num("balance"), 0.0)
        assertEquals(402, err("renew", JSONObject().put("ProfileID", 0)).code)
        assertEquals("renew", opKind(call("invoices").objs("invoices")[0].str("operation")))
    }

    @Test fun payIntentWaitsUntilPaid() {
        login("ahmed", "home2024")
        val i = call("pay/intent", JSONObject().put("Method", "wallet").put("Amount", 100))
        assertTrue(i.truthy("need_from"))
        assertEquals("pending", call("pay/intent").str("status"))
        PortalStub.state.intents["ahmed"]!!.put("paid", true)   // the billing side, tests only
        val done = call("pay/intent")
        assertEquals(i.str("id"), done.str("id")); assertEquals("done", done.str("status"))
        // money reports the balance after the 100 top-up, which is 420 here.
        assertEquals(420.0, done.num("money"), 0.0)
        val top = call("invoices").objs("invoices")[0]
        assertEquals("topup", opKind(top.str("operation"))); assertEquals("completed", top.str("status"))
    }

    @Test fun chatRepliesWithKeysAndVoice() {
        login("ahmed", "home2024")
        call("chat", JSONObject().put("Text", "رصيدي كام؟").put("Voice", true))
        val reply = call("chat").objs("messages").last()
        val keys = LinkedHashSet<String>()
        // The replacement text is thrown away; the transform from chatKeyCollector is used only to
        // gather each [[key]] name into keys.
        Regex("\\[\\[(\\w+)]]").replace(reply.str("text"), chatKeyCollector(keys))
        assertTrue("pay" in keys)
        val wav = runBlocking { api.bytes("chat/audio?id=" + reply.str("id")) }
        // A WAV body starts with the ASCII bytes RIFF.
        assertEquals("RIFF", String(wav, 0, 4))
    }

    @Test fun routerWriteIsReadBack() {
        login("ahmed", "home2024")
        // A too-short password is refused with 400, and the accepted one is read back as
        // wl0_wpa_psk in the router-restore config.
        assertEquals(400, err("router/wifi", JSONObject().put("Password", "short")).code)
        call("router/wifi", JSONObject().put("Password", "new-wifi-pass"))
        assertEquals("new-wifi-pass", call("router-restore").obj("config").str("wl0_wpa_psk"))
        assertFalse(call("service").str("password").isEmpty())
    }

    @Test fun controlWritesAreReadBack() {
        login("ahmed", "home2024")
        val mac = call("router/devices").objs("devices")[2].str("mac")
        call("router/control/block", JSONObject().put("Mac", mac).put("Block", true))
        // The rule is sent with slot -1, and the call returns the slot that was stored, which the
        // later calls use.
        val rule = JSONObject().put("Slot", -1).put("Enabled", true).put("Begin", 1320).put("End", 420).put("Days", 127).put("Macs", JSONArray(listOf(mac)))
        val slot = call("router/control/kids", rule).num("slot").toInt()
        val r = call("router/control")
        assertEquals(listOf(mac), r.strs("blocked"))
        val k = r.objs("kids").single()
        assertEquals(slot, k.num("slot").toInt()); assertEquals(listOf(mac), k.strs("macs")); assertEquals(1320.0, k.num("begin"), 0.0)
        call("router/control/kids-delete", JSONObject().put("Slot", slot))
        // Deleting that slot leaves no kids rules.
        assertTrue(call("router/control").objs("kids").isEmpty())
    }

    @Test fun alertsFollowTheAccount() {
        login("ahmed", "home2024")
        val al = call("alerts").objs("alerts")
        assertEquals(listOf("expiry", "outage"), al.map { it.str("kind") }); assertEquals("renew", al[0].str("to"))
        call("renew", JSONObject().put("ProfileID", 0))
        // Renewing removes the expiry alert, while the outage alert stays.
        assertEquals(listOf("outage"), call("alerts").objs("alerts").map { it.str("kind") })
    }
}
