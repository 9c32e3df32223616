/*
 * Starts from a saved session as ahmed and checks the navigation stack, intents carrying a "go"
 * extra, notices, auto refresh, network-change reloads, sign out and an expired session. Timing
 * tests drive Robolectric's paused main looper with idle, and other activity instances are reached
 * through reflection on their viewModel field and their onNewIntent. Notices are checked through
 * WorkManager's unique work names and Notices.run, with the posted notifications read from the
 * shadow NotificationManager.
 */
package net.prilalor.app2

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.work.WorkManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.prilalor.app2.stubs.PortalStub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A saved session: home, navigation, notices, auto refresh, the network watch, sign out and an expired session. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @get:Rule val app = AppRule("ahmed", "home2024")

    private fun home() = app.until { app.vm.cur == "home" && app.vm.me != null }
    /**
     * Takes the last node with the label, because the same text can show more than once on screen.
     */
    private fun tab(t: T) { app.compose.onAllNodesWithText(app.vm.tr(t), useUnmergedTree = true).onLast().performClick(); app.compose.waitForIdle() }
    private fun systemBack() { app.activity.onBackPressedDispatcher.onBackPressed(); app.compose.waitForIdle() }
    /**
     * Advances the paused main looper's clock, so delayed posts such as the refresh timer run.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun tabsTopBarAndSystemBack() {
        home()
        tab(T("Services", "الخدمات"))
        // A tab replaces the whole stack with itself.
        assertEquals(listOf("services"), app.vm.stack)
        app.click(app.vm.tr(T("Alerts", "التنبيهات")))
        // A screen opened from a tab is pushed on top of it.
        assertEquals(listOf("services", "notes"), app.vm.stack)
        app.compose.onAllNodes(hasClickAction()).onFirst().performClick()   // the top bar's back
        app.until { app.vm.stack == listOf("services") }
        systemBack()
        // System back from a tab returns to home.
        assertEquals(listOf("home"), app.vm.stack)
        assertFalse(app.activity.isFinishing)
        systemBack()
        // Back from home finishes the activity.
        assertTrue(app.activity.isFinishing)
    }

    /**
     * Reads the private field of another activity instance, which AppRule does not expose.
     */
    private fun vmOf(a: MainActivity) = MainActivity::class.java.getDeclaredField("viewModel").let { it.isAccessible = true; it.get(a) as Vm }
    /**
     * Called through reflection, so the delivery goes through the activity's own handler.
     */
    private fun deliver(a: MainActivity, i: Intent) =
        MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).invoke(a, i)

    @Test fun aGoExtraOpensItsTabOrScreen() {
        home()
        val a = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("go", "usage")).setup().get()
        // A cold start with go=usage opens the usage tab alone.
        app.until { vmOf(a).stack == listOf("usage") }
        deliver(a, Intent().putExtra("go", "pay"))
        // A new intent with a screen target pushes that screen on top of home.
        app.until { vmOf(a).stack == listOf("home", "pay") }
    }

    @Test fun aNewAlertBecomesANotificationThatOpensItsTarget() {
        home()
        val ctx = app.activity.applicationContext
        // The periodic "notices" work is already scheduled by startup.
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("notices").get().isNotEmpty())
        runBlocking { Notices.run(ctx) }
        val nm = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        // The seed's package ends in two days (→ renew); its outage notice has no CHATGO target (→ notes).
        val gos = nm.allNotifications.map { shadowOf(it.contentIntent).savedIntent }
        assertEquals(setOf("renew", "notes"), gos.map { it.getStringExtra("go") }.toSet())
        runBlocking { Notices.run(ctx) }
        // A second run posts nothing new, so the count stays at two.
        assertEquals(2, nm.allNotifications.size)
        val go = gos.first { it.getStringExtra("go") == "renew" }
        // Run on the UI thread, because onNewIntent changes the app's state.
        app.activity.runOnUiThread { deliver(app.activity, Intent(go)) }
        app.until { app.vm.stack == listOf("home", "renew") }
        app.compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // Going to the background schedules the one-time "notices-now" work.
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("notices-now").get().isNotEmpty())
    }

    @Test fun autoRefreshWaitsWhileASheetIsOpen() {
        home()
        val acc = PortalStub.state.accounts["ahmed"]!!
        // Opens a confirm sheet, which holds the refresh back.
        app.vm.askReboot()
        acc.put("balance", 777.0)
        // Runs 61 s of looper time, then sleeps 0.5 s of real time so a request has time to land;
        // the balance must still be the old one.
        idle(61_000); Thread.sleep(500); app.compose.waitForIdle()
        assertFalse(num(app.vm.me, "balance") == 777.0)
        app.vm.closeSheet()
        // Once the sheet is closed, the next refresh within 70 s picks up the new balance.
        app.until(70_000) { num(app.vm.me, "balance") == 777.0 }
    }

    @Test fun aNetworkChangeRefreshesTheDevicesPage() {
        home()
        app.vm.go("devices")
        app.until { app.vm.dv != null }
        PortalStub.state.accounts["ahmed"]!!.getJSONObject("router").getJSONArray("devices")
            .put(JSONObject().put("mac", "AA:BB:CC:00:11:22").put("name", "New-TV").put("ip", "192.168.1.50"))
        val cm = app.activity.getSystemService(ConnectivityManager::class.java)!!
        // Firing onAvailable on every registered callback stands in for a network change, and it
        // reloads the devices page.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        app.waitText("New-TV")
    }

    @Test fun signOutFromProfile() {
        home()
        tab(T("Account", "حسابي"))
        app.click(app.vm.tr(L.signOut))
        app.until { app.vm.cur == "login" }
        assertFalse(app.vm.api.hasSession())
        // Signing out also ends the session on the stub side.
        assertTrue(PortalStub.state.sessions.isEmpty())
    }

    @Test fun anExpiredSessionGoesToLogin() {
        home()
        // Clearing every stub session makes the next request fail, and the app then returns to
        // login.
        PortalStub.state.sessions.clear()
        tab(T("Consumption", "الاستهلاك"))
        app.until { app.vm.cur == "login" }
    }
}
