/*
 * Draws the app's modal layer and its navigation chrome with Jetpack Compose. Overlays stacks a
 * dimming scrim, a bottom sheet and a toast over the screen, and each is shown or hidden by Vm
 * state: the string vm.sheet picks which sheet is open, and vm.toast controls the toast. Each
 * sheet reads its own model from Vm (cf, fm, inf, the calendar picks) and sends its buttons to Vm
 * actions such as runConfirm, runForm, calApply and closeSheet. CalSheet builds a month grid from
 * "yyyy-MM-dd" strings, which compare in date order because they have a fixed width. TopBar and
 * BottomTabs navigate through vm.back and vm.tabTo.
 */
package net.prilalor.app2.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import net.prilalor.app2.L
import net.prilalor.app2.MON
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.WD
import net.prilalor.app2.addD
import net.prilalor.app2.dayDiff
import net.prilalor.app2.jsDay
import net.prilalor.app2.pday

// ========= SHEETS & OVERLAYS =======

@Composable
fun Overlays(vm: Vm) {
    // Children of this Box are drawn in order, so the toast sits above the sheet, and the sheet
    // sits above the scrim.
    Box(Modifier.fillMaxSize()) {
        // Dim scrim; tapping it dismisses the open sheet
        AnimatedVisibility(vm.sheet.isNotEmpty(), enter = fadeIn(), exit = fadeOut()) {
            // Remembered so it lasts across recompositions; with indication = null the scrim shows
            // no ripple when tapped.
            val isi = remember { MutableInteractionSource() }
            Box(Modifier.fillMaxSize().background(Color(0x99040816))
                .clickable(interactionSource = isi, indication = null) {
                    // Branches on the key that is open when the tap lands. For "menu" and
                    // "addmeter" a scrim tap does nothing, so those sheets close only through
                    // their own buttons. Any other key, such as "cal" or "paymonths", just clears
                    // vm.sheet and leaves the rest of its state as it is.
                    when (vm.sheet) {
                        "confirm", "setup", "payok" -> vm.cancelConfirm()  // user cancels the action
                        "form" -> { vm.fm = null; vm.sheet = "" }           // user dismisses the input modal
                        "info" -> { vm.inf = null; vm.sheet = "" }
                        "", "menu", "addmeter" -> {}
                        else -> vm.sheet = ""
                    }
                })
        }

        // ===== Bottom sheet (slides up) — content by vm.sheet.
        AnimatedVisibility(vm.sheet.isNotEmpty(),
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(initialOffsetY = { it }), exit = slideOutVertically(targetOffsetY = { it })) {
            // Runs inside SheetBox's ColumnScope, so each sheet's elements become column children
            // spaced 14dp apart. A key with no branch shows an empty shell.
            SheetBox {
                when (vm.sheet) {
                    "confirm", "setup", "payok" -> ConfirmSheet(vm)
                    "form" -> InputSheet(vm)
                    "info" -> InfoSheet(vm)
                    "cal" -> CalSheet(vm)
                    "paymonths" -> PayMonthsSheet(vm)
                    "menu" -> MenuSheet(vm)
                    "addmeter" -> AddMeterSheet(vm)
                }
            }
        }

        // ===== Toast =====
        val toast = vm.toast
        // The 96dp bottom padding lifts the toast above the bottom of the screen so it does not
        // overlap the sheet's anchor point.
        AnimatedVisibility(toast != null,
            modifier = Modifier.align(Alignment.BottomCenter).padding(start = 20.dp, end = 20.dp, bottom = 96.dp),
            enter = fadeIn(), exit = fadeOut()) {
            val cl = LocalC.current
            Box(Modifier.fillMaxWidth().shadow(12.dp, RoundedCornerShape(16.dp)).clip(RoundedCornerShape(16.dp))
                .background(cl.toast).padding(horizontal = 16.dp, vertical = 14.dp), Alignment.Center) {
                // AnimatedVisibility keeps this content composed while it fades out, even after
                // vm.toast becomes null. The fallback T("","") gives it something to render during
                // that exit.
                Tx(vm.tr(toast ?: T("","")), 14.sp, 500, Color.White, align = TextAlign.Center)
            }
        }
    }
}

/** Bottom sheet shell — at most 760dp tall, top corners 28dp; the content scrolls inside. */
@Composable
private fun SheetBox(content: @Composable ColumnScope.() -> Unit) {
    val cl = LocalC.current
    val isi = remember { MutableInteractionSource() }
    // Modifier order matters here. The no-op clickable consumes taps so they never reach the scrim
    // behind the sheet. The insets are applied before verticalScroll, so the keyboard and
    // navigation bar shrink the scroll viewport. The padding comes after verticalScroll, so it
    // scrolls with the content.
    Column(Modifier.fillMaxWidth().heightIn(max = 760.dp)
        .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
        .background(cl.card)
        .clickable(interactionSource = isi, indication = null) {}   // taps inside never close
        .navigationBarsPadding().imePadding()
        .verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp), content = content)
}

@Composable
private fun SheetTitle(s: String) = Tx(s, 20.sp, 700)

/**
 * The two buttons share the row equally through weight(1f). Cancel always calls closeSheet, even
 * while busy; only the OK button takes enabled and shows the loading state.
 */
@Composable
private fun TwoBtns(vm: Vm, ok: String, onOk: () -> Unit, enabled: Boolean = true, busy: Boolean = false) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Btn(vm.tr(L.cancel), onClick = { vm.closeSheet() }, modifier = Modifier.weight(1f), full = true)
        Btn(ok, onOk, modifier = Modifier.weight(1f), enabled = enabled, loading = busy)
    }
}

@Composable
fun ConfirmSheet(vm: Vm) {
    // A null vm.cf leaves the sheet shell empty instead of failing; this one sheet serves the
    // "confirm", "setup" and "payok" keys.
    val c = vm.cf ?: return
    val cl = LocalC.current
    SheetTitle(vm.tr(c.title))
    // The summary card appears only when the model has a name; the subtitle and the price with its
    // currency label each appear only when they are non-empty.
    if (c.name.isNotEmpty()) {
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(cl.chip)
            .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Tx(c.name, weight = 600)
                if (c.sub.isNotEmpty()) Sm(c.sub)
            }
            if (c.price.isNotEmpty()) Row(verticalAlignment = Alignment.Bottom) {
                Tx(c.price, 20.sp, 700, numeric = true)
                Spacer(Modifier.width(5.dp))
                Tx(vm.tr(L.egp), 13.sp, 500, cl.mut)
            }
        }
    }
    // The body is shown only when its translated text is non-empty, so a T whose current language
    // is blank hides the line.
    if (c.body != null && vm.tr(c.body).isNotEmpty()) Mut(vm.tr(c.body))
    c.rows.forEach { r ->
        Row(Modifier.fillMaxWidth()) {
            Mut(r.k); Spacer(Modifier.weight(1f))
            // A tone of "ok" or "er" picks a colour; any other tone, including an empty one, falls
            // back to ink.
            Tx(r.v, weight = 600, color = when (r.tone) { "ok" -> cl.ok; "er" -> cl.er; else -> cl.ink }, numeric = true)
        }
    }
    // A non-empty vm.cfErr takes precedence over the model's own err.
    ErrBox(vm.cfErr.ifEmpty { c.err })
    if (c.payBtn.isNotEmpty()) {
        // pay is optional: with a null pay the button still shows but does nothing when tapped.
        Btn(c.payBtn, onClick = { c.pay?.invoke() }, full = true)
    }
    // OK is disabled while vm.cfBusy is set, which keeps runConfirm from being started twice;
    // c.off disables it as well.
    TwoBtns(vm, vm.tr(c.ok), onOk = { vm.runConfirm() }, enabled = !c.off && !vm.cfBusy, busy = vm.cfBusy)
}

@Composable
fun InputSheet(vm: Vm) {
    val f = vm.fm ?: return
    SheetTitle(vm.tr(f.title))
    if (f.body != null && vm.tr(f.body).isNotEmpty()) Sm(vm.tr(f.body))
    f.fields.forEachIndexed { i, fld ->
        val value = vm.fmVals[fld.id] ?: ""
        // Only the last field is given a next action, and that action submits the form through
        // runForm; the earlier fields get null.
        Field(value = value, onChange = { vm.setFm(fld.id, it) },
            label = vm.tr(fld.label), type = fld.type, placeholder = fld.ph,
            next = if (i == f.fields.lastIndex) ({ vm.runForm() }) else null)
    }
    ErrBox(vm.fmErr)
    TwoBtns(vm, vm.tr(f.ok), onOk = { vm.runForm() }, enabled = !vm.fmBusy, busy = vm.fmBusy)
}

@Composable
fun InfoSheet(vm: Vm) {
    val m = vm.inf ?: return
    SheetTitle(vm.tr(m.title))
    Mut(vm.tr(m.body))
    // The action button clears vm.sheet directly and leaves vm.inf in place, then runs go if it is
    // set. Close goes through closeSheet instead.
    if (m.act != null) Btn(vm.tr(m.act), onClick = { vm.sheet = ""; m.go?.invoke() })
    Btn(vm.tr(L.close), onClick = { vm.closeSheet() }, full = true)
}

// ---- Range calendar sheet ----
@Composable
fun CalSheet(vm: Vm) {
    val cl = LocalC.current
    val f = vm.f
    val today = vm.today
    // min and today are date strings, and the grid allows picks only in this inclusive window of
    // 365 days back from today.
    val min = addD(today, -365)
    val viewMonth = vm.calM

    val m = pday("$viewMonth-01")                     // viewed month
    // For example, if jsDay gives 2, three blank cells come first and day 1 falls in the fourth
    // column, under the label WD[2]. If jsDay gives 6, there are no blanks and day 1 sits under
    // WD[6], the first header label.
    val firstDow = (jsDay(m) + 1) % 7                 // leading blanks, 0..6
    val dim = m.lengthOfMonth()

    // "yyyy-MM" of the month `by` months away from d
    fun shift(d: LocalDate, by: Long): String = d.plusMonths(by).toString().take(7)

    // The two picks can arrive in either order. If pA is the 10th and pB the 3rd, s becomes the
    // 3rd and pa stays the 10th. If pA is the 3rd and pB the 10th, s is the 3rd and pa is
    // reassigned to the 10th. With only pA set, s and pa are the same day.
    var pa = vm.pA; val pb = vm.pB
    val s = if (pa == null) null else if (pb == null || pa < pb) pa else pb   // range start: the earlier pick
    if (pa != null && pb != null && pa < pb) pa = pb                          // range end: the later pick
    val todayMonth = today.take(7)
    // Comparing "yyyy-MM" strings keeps navigation between the month that contains min and today's
    // month, so the viewer cannot step past either end.
    val canPrev = viewMonth > min.take(7)
    val canNext = viewMonth < todayMonth

    SheetTitle(vm.tr(L.pickRange))

    // month nav
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(cl.chip)
            .alpha(if (canPrev) 1f else .35f)
            .tap(canPrev) { vm.calM = shift(m, -1) }, Alignment.Center) { Ico(Ic.bk(vm.ar), 20.dp) }
        // monthValue runs from 1 to 12, so 1 is subtracted to index MON from zero.
        Tx("${MON[m.monthValue - 1].of(vm.ar)} ${m.year}", 17.sp, 700, align = TextAlign.Center, modifier = Modifier.weight(1f))
        Box(Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(cl.chip)
            .alpha(if (canNext) 1f else .35f)
            .tap(canNext) { vm.calM = shift(m, 1) }, Alignment.Center) { Ico(Ic.fwd(vm.ar), 20.dp) }
    }

    // weekday header, in the same column order as the day grid
    Row(Modifier.fillMaxWidth()) {
        listOf(6, 0, 1, 2, 3, 4, 5).forEach { idx ->
            Tx(WD[idx][if (vm.ar) 3 else 2], 12.sp, 600, cl.mut, align = TextAlign.Center,
                modifier = Modifier.weight(1f).padding(vertical = 4.dp))
        }
    }

    // day grid with blank cells before the 1st
    val cells = ArrayList<String?>()
    repeat(firstDow) { cells.add(null) }
    // Days are zero-padded to two digits so each cell string has the same format as today and min,
    // which keeps the string comparisons below in date order.
    for (day in 1..dim) cells.add("${viewMonth}-" + day.toString().padStart(2, '0'))
    // The last week can be short: 3 blanks plus 31 days make 34 cells, which gives four full rows
    // and a last row of 6. getOrNull fills the missing seventh cell with a spacer.
    cells.chunked(7).forEach { wk ->
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(2.dp)) {
            (0..6).forEach { i ->
                val d = wk.getOrNull(i)
                if (d == null) Spacer(Modifier.weight(1f).height(44.dp))
                else {
                    // A day is disabled when it is after today or before min; both ends of the
                    // window stay pickable.
                    val dis = !(d <= today && d >= min)
                    // Either end of the range gets the accent colour. With a single pick, s equals
                    // pa, so only that one day is highlighted.
                    val isEnd = d == s || d == pa
                    val isMid = s != null && pa != null && d > s && d < pa
                    // The border ring marks today only when today is not itself an end of the
                    // range.
                    Box(Modifier.weight(1f).height(44.dp).clip(RoundedCornerShape(12.dp))
                        .background(when { isEnd -> cl.ac; isMid -> cl.soft; else -> Color.Transparent })
                        .border(1.5.dp, if (d == today && !isEnd) cl.act else Color.Transparent, RoundedCornerShape(12.dp))
                        .alpha(if (dis) .3f else 1f)
                        .tap(!dis) { vm.calPick(d) }, Alignment.Center) {
                        // takeLast(2) gives the zero-padded day, and trimStart turns "07" into "7"
                        // while leaving "10" unchanged.
                        Tx(d.takeLast(2).trimStart('0'), 15.sp, if (isEnd || d == today) 700 else 500,
                            if (isEnd) Color.White else cl.ink)
                    }
                }
            }
        }
    }

    // hint / range pill
    val msg = when {
        // In the range case, one is added to dayDiff(s, pa), so if dayDiff gives the gap between
        // two days, a range from the 3rd to the 10th reads as 8 days.
        s == null -> vm.tr(L.calHint)                          // نقطة بداية
        pb == null -> "${f.fd(s)} · ${vm.tr(L.calHint)}"        // نقطة نهاية بعد اختيار النقطة الأولى
        else -> "${f.fd(s)} – ${f.fd(pa)} · ${f.nDays(dayDiff(s, pa!!) + 1)}"
    }
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(cl.chip).padding(horizontal = 14.dp, vertical = 12.dp), Alignment.Center) {
        Tx(msg, weight = 600, align = TextAlign.Center)
    }

    // Apply is enabled once there is at least one pick, so a single day can be applied as the
    // range.
    TwoBtns(vm, vm.tr(L.apply), onOk = { vm.calApply() }, enabled = s != null)
}

// ---- Sheets that nothing in the app opens yet (keys "menu", "paymonths", "addmeter") ----
/** The main tabs as a list; a tap closes the sheet and opens the tab. */
@Composable
fun MenuSheet(vm: Vm) {
    SheetTitle(vm.tr(L.mainNav))
    // These keys are the same ones BottomTabs passes to tabTo; vm.sheet is cleared before the tab
    // changes.
    listOf("home" to T("Home", "الرئيسية"), "usage" to T("Consumption", "الاستهلاك"), "services" to T("Services", "الخدمات"),
        "payments" to T("Payments", "المدفوعات"), "profile" to T("Account", "حسابي")).forEach { (k, t) ->
        Btn(vm.tr(t), onClick = { vm.sheet = ""; vm.tabTo(k) }, ghost = true)
    }
    Btn(vm.tr(L.close), onClick = { vm.closeSheet() }, secondary = true)
}

/** Paying ahead: opens the payment screen. */
@Composable
fun PayMonthsSheet(vm: Vm) {
    SheetTitle(vm.tr(L.payHow))
    // Cancel closes the sheet through closeSheet; OK clears vm.sheet and then opens the "pay"
    // screen.
    TwoBtns(vm, vm.tr(L.topUp), onOk = { vm.sheet = ""; vm.go("pay") })
}

/** Adding a meter is not offered by this app: the sheet says so and closes. */
@Composable
fun AddMeterSheet(vm: Vm) {
    SheetTitle(vm.tr(T("Add a meter", "إضافة عداد")))
    Mut(vm.tr(T("This isn't available in the app.", "الخدمة دي مش متاحة في الأبلكيشن.")))
    Btn(vm.tr(L.close), onClick = { vm.closeSheet() }, secondary = true)
}

// ================= Top bar ================
@Composable
fun TopBar(vm: Vm, title: String) {
    val cl = LocalC.current
    Row(Modifier.fillMaxWidth().height(62.dp).padding(start = 6.dp, end = 14.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The back button is a 48dp circle, and vm.ar decides which arrow icon it draws.
        Box(Modifier.size(48.dp).clip(CircleShape).tap { vm.back() }, Alignment.Center) {
            Ico(Ic.bk(vm.ar), 26.dp, cl.ink, 2.6f)
        }
        // The title takes all the width left between the back button and the logo, and it is cut
        // to one line.
        Tx(title, 20.sp, 800, cl.ink, Modifier.weight(1f).padding(start = 4.dp), maxLines = 1)
        BrandLogo(small = true, ink = if (cl.dark) cl.ink else Brand.blue)
    }
}

// ================= Floating bottom tab bar =================
@Composable
fun BottomTabs(vm: Vm) {
    val cl = LocalC.current
    val tabs = listOf(
        Triple("home", T("Home","الرئيسية"), Ic.home),
        Triple("usage", T("Consumption","الاستهلاك"), Ic.chart),
        Triple("services", T("Services","الخدمات"), Ic.grid),
        Triple("payments", T("Payments","المدفوعات"), Ic.wallet),
        Triple("profile", T("Account","حسابي"), Ic.user)
    )
    val shape = RoundedCornerShape(28.dp)
    Row(Modifier.navigationBarsPadding().padding(start = 12.dp, end = 12.dp, top = 2.dp, bottom = 8.dp)
        .fillMaxWidth().height(66.dp)
        .shadow(14.dp, shape,
            ambientColor = if (cl.dark) Color.Black else Ref.shadow,
            spotColor = if (cl.dark) Color.Black else Ref.shadow)
        .clip(shape)
        .background(if (cl.dark) cl.card else Ref.nav)
        .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // A tab counts as selected when vm.cur equals its key; the selection changes the pill, the
        // icon stroke, and the label's weight and colour.
        tabs.forEach { (k, t, icon) ->
            val on = vm.cur == k
            // remember here is keyed by position in the loop, which stays stable because the tab
            // list is fixed.
            val isi = remember { MutableInteractionSource() }
            Column(Modifier.weight(1f).fillMaxHeight()
                .clickable(interactionSource = isi, indication = null) { vm.tabTo(k) },
                horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically)) {
                // Only the selected tab gets the gradient pill; the others get a transparent fill,
                // so the icon's layout does not shift.
                Box(Modifier.size(56.dp, 32.dp).clip(RoundedCornerShape(16.dp))
                    .background(if (on) Brush.verticalGradient(listOf(Ref.navAct1, Ref.navAct2, Ref.navAct3)) else SolidColor(Color.Transparent)), Alignment.Center) {
                    Ico(icon, 23.dp, if (on || !cl.dark) Ref.ink else cl.mut, if (on) 2.3f else 1.9f)
                }
                Tx(vm.tr(t), 12.sp, if (on) 800 else 600,
                    if (on) (if (cl.dark) Brand.gold1 else Ref.navActTxt) else (if (cl.dark) cl.mut else Ref.ink), maxLines = 1, lineHeight = 15.sp)
            }
        }
    }
}

/**
 * Returns a fresh Modifier that fills the maximum height; the BoxScope receiver means it can only
 * be called inside a Box's content.
 */
private fun BoxScope.keep(): Modifier = Modifier.fillMaxHeight()
