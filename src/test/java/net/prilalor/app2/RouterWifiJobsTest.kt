package net.prilalor.app2

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import net.prilalor.app2.stubs.PortalStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Wi-Fi password and name, share, service login, setup, restore and guest Wi-Fi.
 * Robolectric's phone has no home router: where() ends in NotLocal, so each job shows the
 * app's own no-router result, and goes through the portal stand-in where the code does.
 */
@RunWith(RobolectricTestRunner::class)
class RouterWifiJobsTest {
    @get:Rule val app = AppRule("ahmed", "home2024")

    private val vm get() = app.vm
    private fun t(en: String, ar: String) = vm.tr(T(en, ar))
    private val ahmed get() = PortalStub.state.accounts["ahmed"]!!

    /** Signed in, on the Router screen, after its (failed) router check. */
    private fun router() {
        app.until { vm.cur == "home" && vm.me != null }
        vm.go("router")
        app.until { vm.rtState != "" }
    }

    private fun type(label: String, text: String) = app.compose.onNodeWithText(label).performTextInput(text)
    /** Taps the node showing exactly [text] (app.click takes the first that contains it). */
    private fun tap(text: String) = app.click(text, exact = true)

    @Test fun wifiPasswordChangesThroughThePortal() {
        router()
        vm.go("wifi")   // the Router row is locked off the home Wi-Fi; the chat chip `wifi` goes here
        app.waitText(t("Change the password", "غيّر الباسورد"))
        type(vm.tr(L.pwNew), "Blue#River2026")
        type(vm.tr(L.pwConf), "Blue#River2025")
        app.click(t("Change the password", "غيّر الباسورد"))
        app.waitText(t("The two passwords don't match", "الباسوردين مش زي بعض"))
        assertEquals("sunflower77", ahmed.obj("router").obj("config").str("wl0_wpa_psk"))
        vm.pwConf = "Blue#River2026"
        app.click(t("Change the password", "غيّر الباسورد"))
        app.until { vm.wfStage == "done" }
        assertEquals("Blue#River2026", ahmed.obj("router").obj("config").str("wl0_wpa_psk"))
        app.waitText(t("Changed \u2705", "اتغيّر \u2705"))
        app.compose.onNodeWithContentDescription(t("Wi-Fi QR code", "كود الواي فاي")).assertExists()
        // A touch on this small label misses under Robolectric; its click action is what a tap runs.
        app.compose.onNodeWithText(t("Show the password", "إظهار الباسورد"), useUnmergedTree = true).performSemanticsAction(SemanticsActions.OnClick)
        app.waitText("Blue#River2026")
    }

    @Test fun passwordNameAndRestoreRules() {
        router()
        vm.pwNew = "short7!"; vm.pwConf = "short7!"; vm.changeWifi()
        assertEquals(t("The password is 8 characters or more", "الباسورد 8 حروف أو أكتر"), vm.pwErr)
        vm.pwNew = "x".repeat(64); vm.pwConf = vm.pwNew; vm.changeWifi()
        assertEquals(t("The password is 63 characters at most", "الباسورد 63 حرف بالكتير"), vm.pwErr)
        assertEquals("", vm.wfStage)
        val nameErr = t("Write a name of 1 to 32 characters", "اكتب اسم من 1 لـ 32 حرف")
        for (bad in listOf("   ", "n".repeat(33))) {
            vm.nmSsid = bad; vm.saveName()
            assertEquals(nameErr, vm.nmErr); assertEquals("", vm.nmStage)
        }
        // restore stages: a saved copy → ready with its Wi-Fi; none → nobak; a failing portal → err
        vm.go("rsrestore"); app.until { vm.rsStage != "" }
        assertEquals("ready", vm.rsStage)
        assertEquals("Ahmed-Home" to "sunflower77", vm.rsInput!!.ssid to vm.rsInput!!.wifiPass)
        assertEquals("ahmed@fiber", vm.rsInput!!.pppUser)
        ahmed.remove("router"); vm.back(); vm.go("rsrestore"); app.until { vm.rsStage != "" }
        assertEquals("nobak", vm.rsStage)
        ahmed.remove("service"); vm.back(); vm.go("rsrestore"); app.until { vm.rsStage != "" }
        assertEquals("err", vm.rsStage)
    }

    @Test fun wifiNameWithoutTheRouter() {
        router()
        app.click(t("Change Wi-Fi name", "تغيير اسم الواي فاي"))   // locked: says why
        app.waitText(t("Connect to your home Wi-Fi (Skywave) first", "وصّل موبايلك بواي فاي البيت (سكاي ويف) الأول"))
        vm.go("wifiname")
        type(t("The name", "الاسم"), "Ahmed-5G")
        app.click(t("Save the name", "احفظ الاسم"))
        app.until { vm.nmErr.isNotEmpty() }
        assertEquals("", vm.nmStage)
        app.waitText(vm.nmErr)
        assertEquals("Ahmed-Home", ahmed.obj("router").obj("config").str("wl0_ssid"))
    }

    @Test fun shareAsksForTheHomeWifiAndShowsPasswordAndQr() {
        router()
        vm.go("share")
        app.until { vm.shState != "" }
        assertEquals("nowifi", vm.shState)
        app.waitText(t("This works from your home Wi-Fi", "دي بتشتغل وإنت على واي فاي البيت"))
        tap(t("Try again", "جرّب تاني"))
        app.until { vm.shState == "nowifi" }
        // What a read router fills: the screen shows its name, password and the QR to join.
        vm.shSsid = "Ahmed-Home"; vm.shPass = "sunflower77"; vm.shState = "ok"
        app.waitText("sunflower77")
        assertTrue(app.shows("Ahmed-Home"))
        app.compose.onNodeWithContentDescription(t("Wi-Fi QR code", "كود الواي فاي")).assertExists()
    }

    @Test fun serviceLoginShowsThePppoeLogin() {
        router()
        app.click(t("Service username & password", "اسم المستخدم وكلمة المرور للخدمة"))
        app.waitText("ahmed@fiber")
        assertTrue(app.shows("pp-8812"))
    }

    @Test fun setupFromRestoreWithoutASavedCopy() {
        router()
        ahmed.remove("router")
        app.click(t("Router was reset?", "الراوتر اتعمله ريست؟"))
        app.until { vm.rsStage == "nobak" }
        app.click(t("Set up the router", "برمج الراوتر"))
        app.until { vm.cur == "setup" }
        tap(t("Check the router", "افحص الراوتر"))
        app.until { vm.suStage == "nowifi" }
        app.waitText(t("I can't find the router", "مش لاقي الراوتر"))
        assertEquals("ok", vm.svcState)
        assertEquals("ahmed@fiber", vm.svcUser)
    }

    @Test fun restorePicksTheRouterWifi() {
        router()
        app.click(t("Router was reset?", "الراوتر اتعمله ريست؟"))
        app.until { vm.rsStage == "ready" }
        app.click(t("Start — pick my router's Wi-Fi", "ابدأ — اختار شبكة راوتري"))
        assertEquals("working", vm.rsStage)
        // The system's network picker: the user backs out of it.
        val cm = app.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        app.until { shadowOf(cm).networkCallbacks.any { it is TomatoLocalConnectResetCallback } }
        shadowOf(cm).networkCallbacks.filterIsInstance<TomatoLocalConnectResetCallback>().forEach { it.onUnavailable() }
        app.until { vm.rsStage == "ready" }
        app.waitText("ما اخترتش شبكة الراوتر")
    }

    @Test fun guestWifiWithoutTheRouter() {
        router()
        app.click(t("Guest Wi-Fi", "شبكة الضيوف"))
        app.waitText(t("Connect to your home Wi-Fi (Skywave) first", "وصّل موبايلك بواي فاي البيت (سكاي ويف) الأول"))
        vm.go("guest")
        app.until { vm.gsStage == "no" }
        app.waitText(vm.tr(NOT_OURS))
        app.click(vm.tr(L.retry))
        app.until { vm.gsStage == "no" }
    }
}
