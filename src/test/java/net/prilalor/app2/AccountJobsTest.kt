/*
 * Robolectric tests that drive the app through its Compose tree. AppRule signs in, vm exposes app
 * state, and PortalStub.state holds the server-side account. Tests change the stub to make the app
 * react, then read it back to check what was saved. Helpers open the profile tab, press nodes by
 * text and fill forms in field order, and most waits go through app.until or app.waitText.
 */
package net.prilalor.app2

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import net.prilalor.app2.stubs.PortalStub
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Alerts, my account, colour theme, language, the settings rows and the account forms. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Each test starts signed in with these credentials. The ahmed getter below reads the same
     * account from the stub.
     */
    @get:Rule val app = AppRule("ahmed", "home2024")
    /**
     * A getter rather than a stored value, so each use reads the rule's current vm, including
     * after the activity is recreated.
     */
    private val vm get() = app.vm
    /**
     * The !! fails the test at once if the stub has no such account.
     */
    private val ahmed get() = PortalStub.state.accounts["ahmed"]!!

    /** Taps the last node showing [t] (the tab bar's, the sheet's) through its click action, past the floating helper. */
    private fun press(t: String, exact: Boolean = false) {
        val n = app.compose.onAllNodesWithText(t, substring = !exact).onLast()
        // The AssertionError from a node with no scrollable parent is ignored, so such nodes can
        // still be pressed.
        try { n.performScrollTo() } catch (_: AssertionError) { }
        n.performSemanticsAction(SemanticsActions.OnClick)
        app.compose.waitForIdle()
    }

    private fun openProfile() {
        // Waiting for vm.me ensures the account has loaded before the tab is pressed.
        app.until { vm.cur == "home" && vm.me != null }
        press(vm.tr(T("Account", "حسابي")))
        app.until { vm.cur == "profile" }
    }

    /** Fills the open form's fields in order and saves. */
    private fun submit(vararg v: String, replace: Boolean = false) {
        val f = app.compose.onAllNodes(hasSetTextAction())
        // Fields are matched by index, so the vararg order must follow the form's field order.
        // replace overwrites the existing text; otherwise the text is typed into the field.
        v.forEachIndexed { i, s -> if (replace) f[i].performTextReplacement(s) else f[i].performTextInput(s) }
        // An exact match keeps longer labels that contain the same word from being pressed.
        press(vm.tr(T("Save", "حفظ")), exact = true)
    }

    /**
     * Left edge in root coordinates, used to compare tab order between right-to-left and
     * left-to-right layouts.
     */
    private fun left(t: String) = app.compose.onAllNodesWithText(t).onLast().fetchSemanticsNode().boundsInRoot.left

    @Test fun alertsOpenWhereTheyPoint() {
        app.until { vm.me != null && vm.alerts.size == 2 }
        press(vm.tr(T("Services", "الخدمات")))
        app.waitText(vm.tr(T("2 new", "2 جديد")))
        // 83% of the package used: the stand-in adds a quota alert, which the app also speaks.
        ahmed.put("used_mb", 120000)
        press(vm.tr(T("2 new", "2 جديد")))
        // The alert count rises from 2 to 3, so the quota alert must have been fetched after the
        // stub changed.
        app.until { vm.cur == "notes" && vm.alerts.size == 3 }
        app.waitText("استهلكت 83% من باقتك")
        assertTrue(app.shows("صيانة على خط Nasr City 3") && app.shows("باقتك بتخلص يوم"))
        press(vm.tr(T("Renew", "جدّد")), exact = true)
        app.until { vm.cur == "renew" }
    }

    @Test fun myAccount() {
        openProfile()
        val me = vm.me!!
        // Each value is passed as its own failure message, so a failing assert names the missing
        // text.
        listOf("Ahmed Ali", "A A", "ahmed", vm.tr(T("Active", "شغّال")), "29001011234567",
            vm.f.date(str(me, "created_at")), vm.f.dateTime(str(me, "last_login_at"))).forEach { assertTrue(it, app.shows(it)) }
        assertEquals("ok", vm.stateTone)
    }

    @Test fun colourTheme() {
        openProfile()
        press("أخضر")
        assertEquals("green", vm.theme)
        press("بنفسجي")
        assertEquals("violet", vm.theme)
        // The theme is also persisted in vm.ui under "theme", not only held in vm.
        assertEquals("violet", vm.ui.getString("theme", ""))
    }

    @Test fun language() {
        openProfile()
        // In Arabic, Home sits to the right of Account; after the switch to English, the order
        // flips.
        assertTrue(left("الرئيسية") > left("حسابي"))
        press("English")
        app.waitText("My account")
        assertTrue(left("Home") < left("Account"))
        // Kept: the app started again stays in English.
        app.compose.activityRule.scenario.recreate()
        app.until { vm.cur == "home" }
        assertEquals("en", vm.lang)
        press("Account")
        press("العربية")
        app.waitText("حسابي")
        assertTrue(left("الرئيسية") > left("حسابي"))
        // Switching back writes "ar" to the stored preference as well.
        assertEquals("ar", vm.ui.getString("lang", ""))
    }

    @Test fun settingsRows() {
        openProfile()
        press(vm.tr(L.smsInbox))
        app.until { vm.cur == "notes" }
        app.compose.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        app.until { vm.cur == "profile" }
        // Notifications not allowed yet: the row asks for them; allowed in the dialog, it shows on.
        assertTrue(app.shows(vm.tr(L.notifDisabled)))
        val act = shadowOf(app.activity)
        // Captured so assertNotSame proves a new permission request was made by the press.
        val before = act.lastRequestedPermission
        press(vm.tr(L.notifications))
        assertNotSame(before, act.lastRequestedPermission)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), act.lastRequestedPermission.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The STARTED then RESUMED round trip runs the resume path, after which the row is
        // expected to read on.
        app.compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        app.waitText(vm.tr(L.notifOn))
        // The portal offers the version this app has.
        press(vm.tr(L.updates))
        app.waitText(vm.tr(T("You have the latest version", "عندك آخر إصدار")))
        // A newer one on offer, picked up by the app's minute reload: it downloads and opens the installer.
        PortalStub.state.appVersion = "7.3"
        // Sixty-one seconds is just past the one-minute reload, so the new version is picked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        app.waitText("7.3")
        // Cleared so the next started activity can only be the installer intent.
        act.clearNextStartedActivities()
        press(vm.tr(L.updates))
        app.until { act.peekNextStartedActivity() != null }
        val i = act.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", i.action to i.type)
        assertEquals("net.prilalor.app2.files", i.data!!.authority)
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val served = runBlocking { Api(app.activity).bytes("update") }
        // The bytes served through the content URI must equal what Api returns for "update".
        assertArrayEquals(served, app.activity.contentResolver.openInputStream(i.data!!)!!.use { it.readBytes() })
        press(vm.tr(L.permissions))
        assertEquals(setOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION),
            act.lastRequestedPermission.requestedPermissions.toSet())
    }

    @Test fun addAnEmail() {
        openProfile()
        press(vm.tr(T("Add your email", "ضيف إيميلك")))
        app.until { vm.sheet == "form" }
        submit("ahmed-at-mail")
        app.until { vm.fmErr == "الإيميل مش مظبوط" }
        assertEquals("form", vm.sheet)
        // replace stops the new address from being added to the rejected text.
        submit("ahmed@mail.com", replace = true)
        app.until { vm.sheet == "" && str(vm.me, "email") == "ahmed@mail.com" }
        assertEquals("ahmed@mail.com", ahmed.str("email"))
        app.waitText("ahmed@mail.com")
    }

    @Test fun changeTheAppPassword() {
        openProfile()
        press(vm.tr(T("App password", "باسورد الأبلكيشن")))
        app.until { vm.sheet == "form" }
        submit("wrong1", "newpass1", "newpass1")
        app.until { vm.fmErr == "الباسورد القديم غلط" }
        // A wrong old password leaves the stub's password unchanged.
        assertEquals("home2024", ahmed.str("password"))
        // The keyboard's Done, pressed again while the form is being sent, sends nothing more.
        app.compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("home2024")
        val done = app.compose.onAllNodes(hasSetTextAction())[2].fetchSemanticsNode().config[SemanticsActions.OnImeAction].action!!
        // Both calls run in one idle block, so the second fires while the first save is still
        // pending.
        app.compose.runOnIdle { done(); done() }
        app.until { vm.sheet == "" }
        // Waits for the celebration to clear before the final checks.
        app.until { vm.cele == null }
        assertEquals("newpass1" to "", ahmed.str("password") to vm.fmErr)
    }

    @Test fun outageNotificationsAndTheSuccessSound() {
        openProfile()
        val sw = app.compose.onAllNodes(isToggleable()).onFirst()
        sw.performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        app.waitText("مقفولة — لو حصل عطل")
        // The getBoolean default is true, so a missing key would fail this check just as a stored
        // true would.
        assertFalse(vm.outNotif || vm.ui.getBoolean("outNotif", true))
        val before = shadowOf(app.activity).lastRequestedPermission
        sw.performSemanticsAction(SemanticsActions.OnClick)
        app.waitText("بنبلّغك لو النت فصل عندك")
        // Here the default is false, so the key must have been written as true.
        assertTrue(vm.outNotif && vm.ui.getBoolean("outNotif", false))
        // On again without the notification permission: it is asked for.
        assertNotSame(before, shadowOf(app.activity).lastRequestedPermission)
        press(vm.tr(T("Test the success sound", "جرّب صوت النجاح والهزة")))
        assertTrue(vm.cele?.ok == true)
    }
}
