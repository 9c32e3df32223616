/*
 * Runs the router jobs through the Compose UI and the view model while every network of the phone
 * reports mobile data. Each test checks the view-model state, and also the router JSON that
 * PortalStub keeps for account "ahmed", which is read back through the `router` getter after each
 * action. The @Before step rewrites the networks and then waits for the signed-in home screen, so
 * each test starts from home with no Wi-Fi. Jobs that need the router itself end in the home Wi-Fi
 * prompt, while device edits and sleep-time rules land in the stub's router object. The last test
 * calls the rule-string, time, day and MAC helpers directly.
 */
package net.prilalor.app2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import net.prilalor.app2.stubs.PortalStub
import net.prilalor.app2.ui.screens.daysTxt
import net.prilalor.app2.ui.screens.hm
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Router jobs on a phone with no Wi-Fi: the home Wi-Fi prompts, or the portal stand-in where the code goes through it. */
@RunWith(RobolectricTestRunner::class)
class RouterJobsTest {
    /**
     * noWifi waits until this rule reaches home with a loaded profile, so each test starts signed
     * in as ahmed.
     */
    @get:Rule val app = AppRule("ahmed", "home2024")
    /**
     * The block test expects exactly this MAC in the blocked list after tapping the card named
     * Laptop.
     */
    private val laptop = "A4:83:E7:3B:90:12"
    /**
     * After tapping Kids-Tablet, the sleep-time rule must hold this MAC as its only device.
     */
    private val tablet = "F0:27:2D:66:18:C5"
    /**
     * A getter, so each read sees the stub's current router object, including after a test removes
     * it and puts it back; `!!` throws if the account is gone.
     */
    private val router get() = PortalStub.state.accounts["ahmed"]!!.getJSONObject("router")
    /**
     * This is compared after each router-only job; the restart test matches only its first 20
     * characters, because cfErr can carry more text after it.
     */
    private val homeWifiPrompt get() = app.vm.tr(T("Can't reach your router from the phone now — make sure you're on your home Wi-Fi",
        "مش قادر أوصل للراوتر من الموبايل دلوقتي — اتأكد إنك على واي فاي البيت"))

    /** Every network of Robolectric's phone becomes mobile data (its default one carries a Wi-Fi transport). */
    @Before fun noWifi() {
        val cm = app.activity.getSystemService(ConnectivityManager::class.java)!!
        // One capabilities object with a cellular transport and internet, so the app sees a
        // working connection that is not Wi-Fi.
        val caps = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        // This is applied to every network, including the default one, so no network is left
        // reporting a Wi-Fi transport.
        cm.allNetworks.forEach { shadowOf(cm).setNetworkCapabilities(it, caps) }
        app.until { app.vm.cur == "home" && app.vm.me != null }
    }

    private fun tr(en: String, ar: String) = app.vm.tr(T(en, ar))
    /** Taps the first node whose whole text is [text]. */
    private fun tap(text: String) = app.click(text, exact = true)
    /**
     * The wait needs the device list and the control data both present, because the card actions
     * and openControl read ctl.
     */
    private fun openDevices() {
        app.vm.go("devices")   // the chat chip `devices`
        app.until { !app.vm.dvBusy && app.vm.dv != null && app.vm.ctl != null }
    }

    @Test fun routerCheckShowsWhyItIsLocked() {
        app.click(tr("Router", "الراوتر"))
        // The check lands in "no" with kind "nowifi"; the locked row then explains itself and
        // leaves the screen on "router".
        app.until { app.vm.cur == "router" && app.vm.rtState == "no" }
        assertEquals("nowifi", app.vm.rtKind)
        app.waitText(tr("You're on mobile data", "انت دلوقتي على الداتا"))
        app.click(tr("My Wi-Fi devices", "أجهزتي على الواي فاي"))
        assertEquals("router", app.vm.cur)
        app.waitText(tr("Connect to your home Wi-Fi (Skywave) first", "وصّل موبايلك بواي فاي البيت (سكاي ويف) الأول"))
        // A refresh still pending could overwrite rtState after the next line, and then the final
        // wait would not prove that the pull ran.
        app.until { app.vm.netJob?.isActive != true }   // no network-change refresh pending
        app.vm.rtState = "stale"
        // Presses 20 px below the top and drags 30 moves of 30 px each, 900 px in total, far
        // enough to start a refresh.
        app.compose.onNode(hasScrollAction()).performTouchInput {   // pull down to check again
            down(topCenter + Offset(0f, 20f)); repeat(30) { moveBy(Offset(0f, 30f)) }; up()
        }
        app.until { app.vm.rtState == "no" }
    }

    @Test fun devicesThroughThePortalAndNotOursThenRetry() {
        // Without a router object, the portal answer marks the account as not ours; the same
        // object is put back before the retry.
        val r = PortalStub.state.accounts["ahmed"]!!.remove("router")
        app.vm.go("devices")
        app.waitText(tr("Call support", "كلّم الدعم"))
        assertTrue(app.vm.dvNotOurs); assertTrue(app.shows(app.vm.tr(NOT_OURS)))
        PortalStub.state.accounts["ahmed"]!!.put("router", r)
        app.click(app.vm.tr(L.retry))
        app.waitText("Kids-Tablet")
        // After the retry, the device list comes from the portal rather than from the router.
        assertTrue(app.vm.viaServer)
        app.click("Laptop")
        app.click(tr("Add to white list", "ضيف للقايمة البيضا"))   // the lists need the router itself
        app.waitText(homeWifiPrompt)
    }

    @Test fun renameADevice() {
        openDevices()
        app.click("Laptop"); app.click(tr("Rename", "تغيير الاسم"))
        app.compose.onNode(hasSetTextAction()).performTextReplacement("Study PC")
        tap(tr("Save", "حفظ"))
        app.waitText("Study PC")
        // The new name is kept in the devNames preferences under the laptop's MAC, not in the
        // stub's router.
        assertEquals("Study PC", app.vm.devNames.getString(laptop, null))
    }

    @Test fun blockFromTheCardUnblockFromControl() {
        openDevices()
        app.click("Laptop"); app.click(tr("Block internet", "احظر النت"))
        app.waitText(tr("Unblock internet", "فك حظر النت"))
        // The card's block writes only the laptop into the stub's blocked array.
        assertEquals(listOf(laptop), router.getJSONArray("blocked").let { b -> (0 until b.length()).map { b.getString(it) } })
        app.click(tr("Kids sleep time", "ساعات نوم الأطفال"))
        app.until { app.vm.cur == "control" }
        tap(tr("Block", "الحظر"))
        tap(tr("Unblock", "فك الحظر"))
        // Unblocking from the control page empties both the control data and the stub's blocked
        // array.
        app.until { app.vm.ctl?.blocked?.isEmpty() == true }
        assertEquals(0, router.getJSONArray("blocked").length())
    }

    @Test fun kidsSleepTimeAddSwitchOffDelete() {
        // The laptop starts blocked, so the later asserts can show that the blocked set and the
        // kids rules are read apart; the zone set here is the one for which the page then offers
        // Set Egypt time.
        router.put("blocked", JSONArray().put(laptop)).getJSONObject("config").put("tm_tz", "UTC0")
        app.vm.openControl("kids")
        app.waitText(tr("Set Egypt time", "اظبط توقيت مصر"))
        tap(tr("Set Egypt time", "اظبط توقيت مصر"))
        app.waitText(homeWifiPrompt)
        tap(tr("New sleep time", "وقت نوم جديد"))
        tap("+")                                   // from 22:00 to 22:30
        tap("Kids-Tablet")
        tap(tr("Save", "احفظ"))
        // With no day picked, Save is refused and no rule is written.
        app.waitText("اختار يوم واحد على الأقل")   // no day picked
        // Picks the first two day labels, which gives the days value 3 asserted below.
        tap(WD[0][1]); tap(WD[1][1])
        tap(tr("Save", "احفظ"))
        app.until { app.vm.ctl?.kids?.size == 1 }
        val rule = router.getJSONObject("rules").getJSONObject("1")
        // The rule is stored under key "1": begin 22*60+30 = 1350 after one "+", end 420 (07:00,
        // left unchanged), days 3, enabled 1.
        assertEquals(listOf(22 * 60 + 30, 7 * 60, 3, 1), listOf(rule.getInt("begin"), rule.getInt("end"), rule.getInt("days"), if (rule.getBoolean("enabled")) 1 else 0))
        // block and kids stay apart in what the control reads back
        assertEquals(setOf(laptop), app.vm.ctl!!.blocked)
        assertEquals(listOf(tablet), app.vm.ctl!!.kids.single().macs)
        app.waitText(daysTxt(3, true))
        // Tapping the On label turns the rule off, both in ctl and in the stub.
        tap(tr("On", "شغّال"))
        app.until { app.vm.ctl?.kids?.single()?.enabled == false }
        assertFalse(router.getJSONObject("rules").getJSONObject("1").getBoolean("enabled"))
        tap(tr("Delete", "امسح"))
        app.waitText(tr("No sleep times yet.", "لسه مفيش مواعيد نوم."))
        // Delete leaves the stub with an empty rules object.
        assertEquals(0, router.getJSONObject("rules").length())
    }

    @Test fun listsNeedTheHomeWifiAndCheckTheMac() {
        openDevices()
        app.vm.openControl("lists")
        app.waitText(tr("Who joins", "مين يدخل"))
        app.compose.onNode(hasSetTextAction()).performTextReplacement("12:34")
        tap(tr("Add to white list", "إضافة للقايمة البيضا"))
        app.waitText("AA:BB:CC:DD:EE:FF")
        // A value as short as "12:34" opens no confirm sheet.
        assertEquals("", app.vm.sheet)
        // Dashes and lower case are accepted; the confirm sheet shows the MAC in upper case with
        // colons, as TomatoLocal.mac does.
        app.compose.onNode(hasSetTextAction()).performTextReplacement("5c-e9-1e-0a-41-99")
        tap(tr("Add to white list", "إضافة للقايمة البيضا"))
        app.waitText("5C:E9:1E:0A:41:99")
        tap(tr("Add", "ضيف"))
        app.waitText(homeWifiPrompt)
        // Adding needs the router, so the white list stays empty.
        assertEquals(emptyList<String>(), app.vm.wfWhite)
    }

    @Test fun hideAndShowTheWifiName() {
        app.vm.toggleHidden()   // the locked row's action
        // The busy flag is set at once, before the portal answers.
        assertTrue(app.vm.rtHideBusy)
        app.until { !app.vm.rtHideBusy }
        // Hiding stores wl0_closed as "1" in the stub's config, and showing stores "0".
        assertEquals(true, app.vm.rtHidden); assertEquals("1", router.getJSONObject("config").getString("wl0_closed"))
        app.vm.toggleHidden()
        app.until { !app.vm.rtHideBusy }
        assertEquals(false, app.vm.rtHidden); assertEquals("0", router.getJSONObject("config").getString("wl0_closed"))
    }

    @Test fun restartAsksThenSaysHomeWifi() {
        app.vm.askReboot()      // the locked row's action
        app.waitText(tr("Restart the router?", "تعيد تشغيل الراوتر؟"))
        tap(tr("Restart", "أعد التشغيل"))
        app.until { app.vm.cfErr.isNotEmpty() }
        // Only a prefix of the prompt is compared, because cfErr may hold more after it.
        assertTrue(app.vm.cfErr.startsWith(homeWifiPrompt.take(20)))
    }

    @Test fun ruleStringDaysAndTimes() {
        // Fields are joined by "|": enabled 1, begin 1350 (22:30), end 420 (07:00), days 65, the
        // MACs joined by ">", three empty fields, then the name.
        assertEquals("1|1350|420|65|A4:83:E7:3B:90:12>F0:27:2D:66:18:C5||||SN:kids1",
            TomatoLocal.ruleStr(true, 1350, 420, 65, listOf(laptop, tablet), "SN:kids1"))
        // hm turns minutes into HH:MM: 425 gives 07:05, and 1439 gives 23:59.
        assertEquals(listOf("00:00", "07:05", "23:59"), listOf(hm(0), hm(425), hm(1439)))
        // Days value 65 gives Sun and Sat, and 127 gives every day.
        assertEquals("Sun, Sat", daysTxt(65, false)); assertEquals("كل يوم", daysTxt(127, true))
        // Lower case with dashes or dots becomes upper case with colons.
        assertEquals("A4:83:E7:3B:90:12", TomatoLocal.mac("a4-83-e7-3b-90-12"))
        assertEquals("A4:83:E7:3B:90:12", TomatoLocal.mac("a4.83.e7.3b.90.12"))
    }
}
