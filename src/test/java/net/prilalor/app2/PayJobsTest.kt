/*
 * Drives MainActivity's payment screens through AppRule, signed in as ahmed, while reading and
 * changing ahmed's payment intent in PortalStub.state directly. startPay walks from home to a
 * waiting intent, and most tests start from it. Tests then mark the intent paid, expired or
 * replaced on the PortalStub side and wait for the Vm's payStage or cur to follow. Poll ticks are
 * driven by moving the main looper's clock. Started activities are read from the Robolectric
 * shadow, which is cleared just before each tap whose intent is checked.
 */
package net.prilalor.app2

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import net.prilalor.app2.stubs.PortalStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Top-ups by wallet or InstaPay against the portal stand-in, the Payments tab and an invoice. */
@RunWith(RobolectricTestRunner::class)
class PayJobsTest {
    @get:Rule val app = AppRule("ahmed", "home2024")
    private val vm get() = app.vm
    /** The stand-in's current intent for ahmed. */
    private val pi get() = PortalStub.state.intents["ahmed"]!!

    /**
     * Fills the first node that accepts text input, so it relies on the open form having its field
     * first.
     */
    private fun type(s: String) = app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(s)

    /** Home "Top up" → a method tile → "Pay with …" → the amount form → a waiting intent. */
    private fun startPay(tile: String, amount: String) {
        app.until { vm.cur == "home" && vm.me != null }
        app.click(vm.tr(T("Top up", "شحن رصيد")), exact = true)
        app.waitText(tile)                         // the methods come with pay/info
        app.click(tile)
        app.click(if (vm.ar) "ادفع بـ" else "Pay with")
        type(amount); app.click(vm.tr(T("Continue", "كمّل")))
        // Later reads of pi assume this intent now exists in PortalStub.state.
        app.until { vm.payStage == "wait" }
    }

    /** Taps the first node whose whole text is [text] (AppRule's click matches substrings). */
    private fun tapExact(text: String) = app.click(text, exact = true)

    /** Submits the open form with [v] and waits for its refusal (and the error flash to end). */
    private fun refused(v: String) {
        type(v); app.click(vm.tr(T("Continue", "كمّل")))
        // The second wait lets the error flash (cele) end, so the next submission doesn't start
        // while the flash is showing.
        app.until { vm.fmErr.isNotEmpty() }; app.until { vm.cele == null }
    }

    /** Lets a few 3-second poll ticks run against the stand-in. */
    private fun polls(n: Int = 3) = repeat(n) {
        // idleFor moves the main looper's clock 3 s so that delayed polls fire, and the sleep
        // gives the network call time to answer before the next tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); Thread.sleep(300); app.compose.waitForIdle()
    }

    @Test fun walletFromMyNumberThenPaidShowsDone() {
        startPay("Vodafone / Etisalat Cash", "150")
        assertEquals("wallet", pi.optString("method")); assertEquals(150.0, pi.getDouble("amount"), 0.0)
        app.until { vm.sheet == "form" }          // the stand-in has no sender yet: "which number?"
        app.click(vm.tr(T("Cancel", "إلغاء")))
        app.click(vm.tr(T("From my number", "من رقمي")))
        app.until { pi.optString("from") == "01012345678" }
        // Cleared so that nextStartedActivity returns the dial intent and not an earlier one.
        shadowOf(app.activity).clearNextStartedActivities()
        tapExact(vm.tr(L.dialNow))
        val dial = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The tel: URI escapes * and # as %2A and %23; they are turned back before the URI is
        // compared with the intent's vf USSD code.
        assertEquals("tel:" + pi.getJSONObject("ussd").getString("vf"), dial.data.toString().replace("%2A", "*").replace("%23", "#"))
        val bal = vm.bal
        app.click(vm.tr(L.backHome))              // a watched payment keeps being polled from home
        app.until { vm.cur == "home" }
        // Marking the intent paid while home is showing checks that polling goes on off the pay
        // screen; the balance should then grow by exactly 150.
        pi.put("paid", true)
        app.until { vm.cur == "done" }
        app.waitText(vm.tr(T("We got 150 EGP", "وصلنا 150 جنيه")))
        assertEquals(bal + 150, vm.bal, 0.001)
    }

    @Test fun walletFromAnotherNumberChecksIt() {
        startPay("Vodafone / Etisalat Cash", "150")
        app.until { vm.sheet == "form" }
        // Each number differs from the accepted 01112345678 in prefix or length; each must be
        // refused, with nothing stored on the intent.
        listOf("01312345678", "0111234567", "011123456789").forEach { refused(it) }
        assertEquals("", pi.optString("from"))
        type("٠١١١٢٣٤٥٦٧٨"); app.click(vm.tr(T("Continue", "كمّل")))   // Arabic digits are read too
        app.until { vm.sheet == "" && pi.optString("from") == "01112345678" }
        app.waitText("01112345678")
        assertTrue(vm.payWatch)
    }

    @Test fun instapayExactAmountThenPaidRenews() {
        startPay("InstaPay", "150")
        // Locale.US keeps a dot as the decimal separator, so the string matches what the screen
        // and the clipboard show.
        val exact = "%.2f".format(java.util.Locale.US, pi.getDouble("amount"))
        assertNotEquals("150.00", exact)           // piasters tell this transfer apart
        app.waitText(exact)
        tapExact(vm.tr(L.copy))
        val clip = app.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(exact, clip.getItemAt(0).text.toString())
        // Paid after the package ran out: the portal renews it and Done shows the piasters and the renewal.
        PortalStub.state.accounts["ahmed"]!!.put("exp", System.currentTimeMillis() - 1000)
        pi.put("paid", true)
        app.until { vm.cur == "done" }
        app.waitText(vm.tr(T("We got $exact EGP", "وصلنا $exact جنيه")))
        app.waitText(vm.tr(T("Renewed until", "اتجدّدت لحد")))
    }

    @Test fun unpaidGivesNotYetThenLookAgainAndPayAgain() {
        startPay("InstaPay", "150")
        app.click(vm.tr(T("I transferred", "حوّلت خلاص")))
        // Moving waitAt back 6 minutes makes the watch look older than 5 minutes without waiting,
        // and the test then expects payStage notyet.
        vm.waitAt -= 6 * 60_000L                    // the watch began more than 5 minutes ago
        app.until { vm.payStage == "notyet" }
        app.waitText(vm.tr(T("Not here yet", "لسه التحويل موصلش")))
        tapExact(vm.tr(L.lookAgain))
        app.until { vm.payStage == "wait" }
        vm.waitAt -= 6 * 60_000L
        app.until { vm.payStage == "notyet" }
        val first = pi.getString("id")
        app.click(vm.tr(L.payFresh))
        // Paying again must create a new intent: the id in PortalStub changes, and the Vm holds
        // that same new id.
        app.until { vm.payStage == "wait" && pi.getString("id") != first }
        assertEquals(pi.getString("id"), vm.intent!!.getString("id"))
    }

    @Test fun pollIgnoresOtherIntentsAndStopsWhenExpired() {
        startPay("InstaPay", "150")
        val id = pi.getString("id")
        // A done intent under another id must not finish this payment, so stage and screen stay as
        // they are after three polls.
        pi.put("id", "pi_other").put("status", "done").put("money", 9999)
        polls()
        assertEquals("wait", vm.payStage); assertEquals("pay", vm.cur)
        // until 0 puts the deadline in the past, so the stage turns to expired; after that, even a
        // done status is ignored.
        pi.put("id", id).put("status", "pending").put("until", 0L)
        app.until { vm.payStage == "expired" }
        app.waitText(vm.tr(T("Time is up", "الوقت خلص")))
        pi.put("status", "done")
        polls()
        assertEquals("expired", vm.payStage); assertEquals("pay", vm.cur)
    }

    @Test fun payAnotherAmountWithinBounds() {
        startPay("InstaPay", "150")
        app.click(vm.tr(T("Tap here", "اضغط هنا")))
        // 0, 20001 and non-digits are refused. 75 is accepted and leaves the stage idle, with no
        // intent started until Pay with is tapped.
        listOf("0", "20001", "abc").forEach { refused(it) }
        type("75"); app.click(vm.tr(T("Continue", "كمّل")))
        app.until { vm.sheet == "" && vm.payAmt == 75 && vm.payStage == "idle" }
        app.click(vm.tr(L.otherBox))
        type("80"); app.click(vm.tr(T("Continue", "كمّل")))
        app.until { vm.sheet == "" && vm.payAmt == 80 }
        app.click(if (vm.ar) "ادفع بـ" else "Pay with")
        app.until { vm.payStage == "wait" && pi.getDouble("amount").toInt() == 80 }
    }

    @Test fun paymentsTabListsTopUps() {
        app.until { vm.cur == "home" && vm.me != null }
        app.click(vm.tr(L.payments))
        app.until { vm.invs.isNotEmpty() }
        val tops = vm.invs.filter { opKind(it.optString("operation")) == "topup" }
        assertTrue(tops.size > 1)
        app.waitText(tops[0].getString("kind")); app.waitText(vm.tr(T("Completed", "مكتمل")))
        // txN = 1 cuts the list to one Completed row, and Show more must bring back one row per
        // top-up.
        vm.txN = 1
        app.until { app.texts().count { it == vm.tr(T("Completed", "مكتمل")) } == 1 }
        app.click(vm.tr(L.showMore))
        app.until { app.texts().count { it == vm.tr(T("Completed", "مكتمل")) } == tops.size }
    }

    @Test fun invoiceOpensFromPaymentsAndShares() {
        app.until { vm.cur == "home" && vm.me != null }
        app.click(vm.tr(L.payments))
        app.until { vm.invs.isNotEmpty() }
        val top = vm.invs.first { opKind(it.optString("operation")) == "topup" }
        app.click(top.getString("kind"))
        app.until { vm.cur == "receipt" }
        app.waitText(top.getString("id"))
        shadowOf(app.activity).clearNextStartedActivities()
        app.click(vm.tr(L.share))
        val sent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's text must carry
        // the invoice id.
        val text = sent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(top.getString("id")))
    }
}
