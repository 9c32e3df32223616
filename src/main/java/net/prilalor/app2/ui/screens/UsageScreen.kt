/*
 * Shows data usage for a chosen date range, with a header card, a forecast box and a per-day list.
 * Preset chips and the calendar button change the range through vm.setRange or vm.openCal. The
 * screen then reads vm.uFrom, vm.uTo, vm.ud and vm.uBusy back to derive the total, the daily
 * average and the peak day. A LaunchedEffect keyed on the renewal date runs on first show: it
 * resolves an "auto" preset into a concrete range, or otherwise reloads usage for the stored
 * range. Forecast works only from vm's quota fields and projects when the remaining GB will run
 * out.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.floor
import kotlin.math.min
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.addD
import net.prilalor.app2.b2g
import net.prilalor.app2.dayDiff
import net.prilalor.app2.f1
import net.prilalor.app2.gbv
import net.prilalor.app2.pday
import net.prilalor.app2.str
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Chip
import net.prilalor.app2.ui.Deep
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic

/**
 * key is stored as vm.preset by setRange and compared against it to mark the selected chip; start
 * and end are day strings in the same format as vm.today.
 */
private data class Preset(
    val key: String,
    val label: T,
    val start: String,
    val end: String,
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun UsageScreen(vm: Vm) {
    val c = localC.current
    val fmt = vm.f
    val today = vm.today
    val usage = vm.ud ?: emptyMap()
    val from = vm.uFrom
    val to = vm.uTo
    /**
     * The count is inclusive, so a from and to six days apart give dayDiff 6 and 7 days.
     */
    val days = dayDiff(from, to) + 1
    /**
     * maxOf keeps at least one entry, so rng always holds from even if to lies before it.
     */
    val rng = (0 until maxOf(1, days)).map { addD(from, it) }
    /**
     * Days with no entry count as 0.0; otherwise the b2g values of both pair halves are added.
     */
    val usedFor: (String) -> Double = { d -> usage[d]?.let { b2g(it.first) + b2g(it.second) } ?: 0.0 }
    val tot = rng.sumOf(usedFor)
    /**
     * On ties maxByOrNull keeps the first, so the earliest of equally heavy days wins.
     */
    val peakDay = rng.maxByOrNull(usedFor) ?: from
    /**
     * ready is false while loading, which keeps the spinner and the results below from ever
     * showing together.
     */
    val ready = vm.ud != null && !vm.uBusy
    val any = rng.any { usedFor(it) > 0.0 }

    val renew = str(vm.me, "last_renew").take(10)
    val yearAgo = addD(today, -365)
    /**
     * Assumes today is yyyy-MM-dd, so its first eight characters plus "01" give the first of the
     * current month.
     */
    val inCur = today.take(8) + "01"
    /**
     * Plain string comparison orders correctly only because both sides are same-width yyyy-MM-dd
     * strings; a renewal older than 365 days hides the cycle preset.
     */
    val cs = renew.isNotEmpty() && renew >= yearAgo
    /**
     * List order is chip order, and "cycle" slots in second only when cs holds.
     */
    val presets = buildList {
        add(Preset("7d", T("Last 7 days", "آخر 7 أيام"), addD(today, -6), today))
        if (cs) add(Preset("cycle", T("Since renewal", "من التجديد"), renew, today))
        add(Preset("30d", T("Last 30 days", "آخر 30 يوم"), addD(today, -29), today))
        // Runs from the first of the previous month to the day before the first of this month, so
        // it always covers exactly the previous calendar month.
        add(Preset("prev", T("Last month", "الشهر اللي فات"),
            pday(today).withDayOfMonth(1).minusMonths(1).toString(), addD(inCur, -1)))
    }
    // مع "auto" نختار "من التجديد" لو موجود وإلا أول فترة؛ غير كده نحمّل الاستهلاك.
    LaunchedEffect(renew) {
        if (vm.preset == "auto") {
            // presets.first() always exists because "7d" is added unconditionally.
            val pr = presets.firstOrNull { it.key == "cycle" } ?: presets.first()
            vm.setRange(pr.key, pr.start, pr.end)
        } else vm.loadUsage()
    }

    Column(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 26.dp, end = 16.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            FlowRow(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                presets.forEach { pr ->
                    Chip(vm.tr(pr.label), vm.preset == pr.key, { vm.setRange(pr.key, pr.start, pr.end) })
                }
                // This chip is never built from a Preset; it is selected only when vm.preset
                // equals "custom".
                Chip("📅 " + vm.tr(T("Pick days", "اختار أيام")), vm.preset == "custom", { vm.openCal() })
            }

            Deep(Modifier, 22.dp, PaddingValues(18.dp, 14.dp), 8.dp) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Tx(fmt.fd(vm.uFrom) + " – " + fmt.fd(vm.uTo) + " · " + fmt.nDays(days), 13.sp, 500, Color.White.copy(alpha = .78f),
                        modifier = Modifier.weight(1f))
                    Box(Modifier.tap { vm.openCal() }) {
                        Ico(Ic.cal, 20.dp, Color.White)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Tx(f1(tot), 46.sp, 700, Color.White, lineHeight = 50.sp,
                        softWrap = true, modifier = Modifier.alignByBaseline())
                    Tx(vm.tr(L.gb), 18.sp, 600, Color.White, modifier = Modifier.alignByBaseline())
                    Tx(vm.tr(L.periodTotal), 13.sp, 500, Color.White.copy(alpha = .78f),
                        modifier = Modifier.alignByBaseline())
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // maxOf(1, days) avoids dividing by zero or a negative count.
                    Stat(vm.tr(L.dailyAvg), f1(tot / maxOf(1, days)), vm.tr(L.gb))
                    Stat(vm.tr(L.peakDay), f1(usedFor(peakDay)), vm.tr(L.gb))
                    // The remaining stat appears only when vm.q is positive.
                    if (vm.q > 0) Stat(vm.tr(L.remaining), gbv(vm.left), vm.tr(L.gb))
                }
            }

            Forecast(vm)
        }

        // weight(1f) gives the list area whatever height the header leaves.
        Box(Modifier.weight(1f).fillMaxWidth()) {
        Page(vm, PaddingValues(16.dp, 0.dp, 16.dp, 16.dp), maxW = 0.dp) {
        if (vm.uBusy) {
            Box(Modifier.fillMaxWidth().padding(vertical = 60.dp), Alignment.Center) {
                Spinner(24.dp, localC.current.act, localC.current.bar)
            }
        }
        // Shown when data is loaded but every day in the range sums to 0.0.
        if (ready && !any) {
            Tx(vm.tr(L.noUsage), 15.sp, 500, localC.current.mut,
                modifier = Modifier.fillMaxWidth().padding(vertical = 50.dp), align = TextAlign.Center)
        }
        if (ready && any)
            Card(padding = PaddingValues(14.dp, 2.dp)) { UsageRangeRows(rng, today, vm, fmt, c, usage) }
        }
        }
    }
}

@Composable
private fun Stat(k: String, v: String, unit: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Tx("$k: ", 13.sp, 500, Color.White.copy(alpha = .85f))
        Tx(v, 13.sp, 700, Color.White.copy(alpha = .85f), softWrap = true)
        Tx(" $unit", 13.sp, 500, Color.White.copy(alpha = .85f))
    }
}

@Composable
private fun Forecast(vm: Vm) {
    // Nothing is drawn without a positive quota and a positive remainder.
    if (vm.q <= 0 || vm.left <= 0) return
    val c = localC.current
    val today = vm.today
    val renew = str(vm.me, "last_renew").take(10)
    // Inclusive days since renewal, at least 1; 0 means there is no renewal, and avg then falls
    // back to vm.rate7.
    val days = if (renew.isNotEmpty()) maxOf(1, dayDiff(renew, today) + 1) else 0
    // Capping used at q keeps overuse from inflating the average.
    val capped = min(vm.used, vm.q)
    val avg = if (days > 0) (capped / 1024.0 / days) else vm.rate7
    val leftGb = vm.left / 1024.0
    // leftMin over 1440 gives days; null when leftMin is missing or not positive.
    val packLeftDays = vm.leftMin?.takeIf { it > 0 }?.let { it / 1440.0 }
    // Example: leftGb 10 at avg 2 lasts 5 days, which is enough if packLeftDays is 4; with
    // packLeftDays null and avg at least 0.05, it is never enough.
    val enough = avg < 0.05 || (packLeftDays != null && leftGb / avg >= packLeftDays)
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(if (enough) c.okbg else c.wnbg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Ico(Ic.trend, 18.dp, if (enough) c.ok else c.wn, 2.2f)
            Tx(vm.tr(T("When will your package run out?", "باقتك هتخلص إمتى؟")), 14.sp, 800, if (enough) c.ok else c.wn)
        }
        // The rate line appears only when avg is at least 0.05.
        if (avg >= 0.05) Tx(
            if (vm.ar) "متوسط استهلاكك ${f1(avg)} جيجا في اليوم" else "You use about ${f1(avg)} GB a day", 13.sp, 600, c.ink)
        if (enough) Tx(
            vm.tr(T("Your GB will last until the end of the package ✓", "الجيجات هتكفّيك لحد آخر الباقة ✓")), 15.sp, 800, c.ink)
        else {
            // The else branch implies avg is at least 0.05, so the division is finite; leftGb 10
            // at avg 3 gives floor(3.33) = 3 days from today.
            val est = addD(today, floor(leftGb / avg).toInt())
            val line = if (vm.ar)
                "بمعدل استهلاكك (${f1(avg)} جيجا/يوم) الجيجات هتخلص حوالي يوم ${vm.f.fd(est, true)}"
            else "At your rate (${f1(avg)} GB/day) your GB run out around ${vm.f.fd(est, true)}"
            Tx(line, 15.sp, 800, c.ink)
        }
        // The "expiration" field is only tested for presence; the text shown comes from vm.expiry.
        if (str(vm.me, "expiration").isNotEmpty())
            Tx(vm.tr(T("Package ends: ", "الباقة بتخلص: ")) + vm.expiry, 12.sp, 600, c.mut)
    }
}
