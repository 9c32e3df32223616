package net.prilalor.app2

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import java.time.LocalDate
import java.time.YearMonth
import net.prilalor.app2.stubs.PortalStub
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Usage for a period (presets, totals, top day, 7-day rate) and a custom range on the calendar. */
@RunWith(RobolectricTestRunner::class)
class UsageJobsTest {
    @get:Rule val app = AppRule("ahmed", "home2024")
    private val vm get() = app.vm

    /** Taps the (last, so the tab bar's) node showing [t] through its click action. */
    private fun press(t: String, exact: Boolean = false) {
        val n = app.compose.onAllNodesWithText(t, substring = !exact).let { if (exact) it.onFirst() else it.onLast() }
        try { n.performScrollTo() } catch (_: AssertionError) { }
        n.performSemanticsAction(SemanticsActions.OnClick)
        app.compose.waitForIdle()
    }

    /** The stand-in's history for ahmed: GB a day (down + up, as its usage path sends them) from..to. */
    private fun gb(from: String, to: String): List<Double> {
        val h = PortalStub.state.accounts["ahmed"]!!.getJSONArray("history")
        val today = LocalDate.now()
        return (0 until h.length()).mapNotNull { i ->
            val d = today.minusDays((h.length() - 1 - i).toLong()).toString()
            val mb = h.getDouble(i)
            if (d < from || d > to) null else b2g(((mb * 0.92 * 1048576).toLong() + (mb * 0.08 * 1048576).toLong()).toDouble())
        }
    }

    private fun openUsage() {
        app.until { vm.cur == "home" && vm.me != null }
        press(vm.tr(T("Consumption", "الاستهلاك")))
        app.until { vm.cur == "usage" && vm.ud != null && !vm.uBusy }
    }

    /** Shows the range's total, daily average and top day as the stand-in's history gives them. */
    private fun showsRange(from: String, to: String) {
        app.until { vm.uFrom == from && vm.uTo == to && !vm.uBusy && vm.ud?.keys?.all { it in from..to } == true }
        val g = gb(from, to)
        assertEquals(dayDiff(from, to) + 1, g.size)
        app.waitText(vm.f.nDays(g.size))
        listOf(g.sum(), g.sum() / g.size, g.max()).forEach { assertTrue(f1(it), app.texts().contains(f1(it))) }
    }

    @Test fun usageForAPeriod() {
        openUsage()
        // "auto" resolves to since renewal while the renewal lies within a year.
        assertEquals("cycle", vm.preset)
        val today = LocalDate.now().toString()
        showsRange(str(vm.me, "last_renew").take(10), today)

        press(vm.tr(T("Last 7 days", "آخر 7 أيام")))
        assertEquals("7d", vm.preset)
        showsRange(addD(today, -6), today)
        app.waitText(vm.tr(T("Today", "النهارده")))
        // The forecast's fallback rate: GB a day over the last 7 days.
        app.until { vm.rate7 > 0 }
        assertEquals(gb(addD(today, -6), today).sum() / 7, vm.rate7, 1e-9)

        press(vm.tr(T("Last month", "الشهر اللي فات")))
        assertEquals("prev", vm.preset)
        val prev = YearMonth.now().minusMonths(1)
        showsRange(prev.atDay(1).toString(), prev.atEndOfMonth().toString())
    }

    @Test fun autoIsSevenDaysWhenTheRenewalIsOverAYearOld() {
        app.until { vm.me != null }
        PortalStub.state.accounts["ahmed"]!!.put("renewed", System.currentTimeMillis() - 400 * 86400000L)
        app.compose.runOnUiThread { vm.scope.launch { vm.load(true) } }
        app.until { str(vm.me, "last_renew").take(10) == addD(LocalDate.now().toString(), -400) }
        openUsage()
        assertEquals("7d", vm.preset)
        assertFalse(app.shows(vm.tr(T("Since renewal", "من التجديد"))))
    }

    @Test fun customRangeOnTheCalendar() {
        openUsage()
        press("📅")
        app.until { vm.sheet == "cal" }
        // "Show usage" with no day picked is refused: the sheet stays and the range is unchanged.
        val show = vm.tr(L.apply)
        app.compose.onAllNodesWithText(show).onLast().assertIsNotEnabled()
        app.click(show)
        assertEquals("cal", vm.sheet)
        assertEquals("cycle", vm.preset)

        // The calendar opens on the range's first month; the 12th then the 10th give the 10th..12th.
        val m = vm.calM
        press("12", exact = true)
        press("10", exact = true)
        app.waitText(vm.f.nDays(3))
        press(show)
        app.until { vm.sheet == "" }
        assertEquals("custom", vm.preset)
        showsRange("$m-10", "$m-12")
    }
}
