/*
 * Renders the router control screen in one of three sections chosen by vm.ctSection. Each section
 * takes the router's state as a TomatoLocal.Control from vm.ctl, and the lists section also reads
 * the Wi-Fi filter from vm.wf. Several buttons set vm.ctBusy to a key and then launch
 * vm.runControl on vm.scope, and each Act compares vm.ctBusy with its own key to show its spinner.
 * A new sleep time lives in remembered state inside KidsSection until it is saved or cancelled.
 * The helpers hm, daysTxt, Act and Step format minutes and day masks and draw pill buttons and
 * half-hour steppers.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.prilalor.app2.Confirm
import net.prilalor.app2.L
import net.prilalor.app2.RuleSlotComparator
import net.prilalor.app2.T
import net.prilalor.app2.TomatoLocal
import net.prilalor.app2.Vm
import net.prilalor.app2.WD
import net.prilalor.app2.runControl
import net.prilalor.app2.setBlackMode
import net.prilalor.app2.setEgyptTime
import net.prilalor.app2.setMaxDevices
import net.prilalor.app2.setWhiteMode
import net.prilalor.app2.toBlack
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Chip
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.Field
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic

/** Minutes after midnight as "HH:MM". */
fun hm(min: Int): String = "${(min / 60).toString().padStart(2, '0')}:${(min % 60).toString().padStart(2, '0')}"

/** The days of a rule's seven-bit mask (bit 0 = Sunday), or "every day" for all seven. */
fun daysTxt(days: Int, ar: Boolean): String =
    if ((days and 127) == 127) (if (ar) "كل يوم" else "Every day")
    else (0..6).filter { (days and (1 shl it)) != 0 }.joinToString(if (ar) "، " else ", ") { WD[it][if (ar) 1 else 0] }

/** A small pill action; busy shows a spinner and ignores taps. */
@Composable
fun Act(label: String, fg: Color, bg: Color, busy: Boolean, onClick: () -> Unit) {
    // The clip comes before background, so the colour fills only the pill shape. The tap gets
    // !busy as its first argument.
    HRow(Modifier.clip(CircleShape).background(bg).tap(!busy, onClick).padding(horizontal = 12.dp, vertical = 6.dp), gap = 6.dp) {
        // The spinner sits before the label and uses the label colour, with a quarter-alpha copy
        // of it for its track.
        if (busy) Spinner(14.dp, fg, fg.copy(alpha = .25f), 2.dp)
        Tx(label, 13.sp, 800, fg, maxLines = 1)
    }
}

/** One end of a time range: its label, then −/+ in half hours around the clock. */
@Composable
fun RowScope.Step(label: String, value: Int, onChange: (Int) -> Unit) {
    val c = LocalC.current
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Sm(label)
        HRow {
            // Adding 1440 before subtracting keeps the value non-negative. For example, 0 (00:00)
            // gives (0 + 1440 − 30) % 1440 = 1410, which is 23:30, where plain (0 − 30) % 1440
            // would give −30.
            Act("−", c.act, c.soft, false) { onChange((value + 1440 - 30) % 1440) }
            Tx(hm(value), 17.sp, 800, mono = true)
            // Wraps forward the same way: 1410 (23:30) + 30 gives 1440 % 1440 = 0, which shows as
            // 00:00.
            Act("+", c.act, c.soft, false) { onChange((value + 30) % 1440) }
        }
    }
}

/** Block devices, kids sleep times, and the black and white lists, one section at a time ([Vm.ctSection]). */
@Composable
fun ControlScreen(vm: Vm) {
    val c = LocalC.current
    Page(vm) {
        HRow {
            for ((k, t) in listOf("block" to T("Block", "الحظر"), "kids" to T("Kids", "الأطفال"), "lists" to T("Lists", "القوايم")))
                // A chip is selected when vm.ctSection equals its key, and tapping it stores that
                // key. The keys must match the strings tested in the when below.
                Chip(vm.tr(t), vm.ctSection == k, { vm.ctSection = k })
        }
        val ct = vm.ctl
        if (ct == null) {
            // Nothing read yet: a spinner until the router answers, or the home Wi-Fi hint.
            if (vm.ctErr.isEmpty()) HRow { Spinner(18.dp, c.act, c.bar); Mut(vm.tr(L.readingRouter)) }
            else ConnectionColumn(c, vm)
            // Returning early keeps the sections below from running with no control data.
            return@Page
        }
        // Once control data exists, a read error is shown above the section instead of replacing
        // it.
        ErrBox(vm.ctErr)
        // The lookup from DeviceNameOf is remembered with ct as its key, so it is built again only
        // when a new Control value arrives. All three sections share it.
        val nameOf = remember(ct) { DeviceNameOf(vm, ct) }
        // Any value other than "kids" or "lists" shows the block section.
        when (vm.ctSection) {
            "kids" -> KidsSection(vm, c, ct, nameOf)
            "lists" -> ListsSection(vm, c, ct, nameOf)
            else -> BlockSection(vm, c, ct, nameOf)
        }
    }
}

@Composable
private fun BlockSection(vm: Vm, c: SnColors, ct: TomatoLocal.Control, nameOf: (String) -> String) {
    Sm(vm.tr(T("A blocked device stays on the Wi-Fi with no internet, until you unblock it.",
        "الجهاز المحظور بيفضل على الواي فاي من غير نت، لحد ما تفك حظره.")))
    // Blocked devices that are offline now are listed too, so they can still be unblocked.
    val devs = ct.devices + (ct.blocked - ct.devices.map { it.mac }.toSet()).map { TomatoLocal.Dev("", "", it) }
    // This empty card shows only when there are no connected devices and no blocked MACs, since
    // devs merges both. For example, connected A and B with blocked B and C give the rows A, B and
    // C.
    if (devs.isEmpty()) Card { Mut(vm.tr(T("No devices on your Wi-Fi now.", "مفيش أجهزة على الواي فاي دلوقتي."))) }
    for (d in devs) Card(padding = PaddingValues(16.dp, 12.dp)) {
        HRow {
            Column(Modifier.weight(1f)) {
                // The title always comes from nameOf by MAC, which also covers placeholder rows
                // that carry only a MAC.
                Tx(nameOf(d.mac), 14.sp, 700, maxLines = 1)
                Tx(d.mac, 12.sp, 600, c.mut, mono = true)
            }
            // Membership is an exact string match against ct.blocked, while the own-phone check
            // below ignores case.
            val blocked = d.mac in ct.blocked
            // The row whose MAC matches vm.myMac shows a label instead of a button, so the phone
            // in use gets no block action here. For other rows the busy key is "b" followed by the
            // MAC, so only that row spins. The ToggleBlock handler is remembered per MAC and
            // blocked state.
            if (d.mac.equals(vm.myMac, true)) Tx(vm.tr(T("your phone", "موبايلك")), 13.sp, 700, c.mut)
            else Act(vm.tr(if (blocked) T("Unblock", "فك الحظر") else T("Block", "احظر")),
                if (blocked) c.ok else c.er, if (blocked) c.okbg else c.erbg, vm.ctBusy == "b${d.mac}",
                remember(d.mac, blocked) { ToggleBlock(vm, d.mac, blocked) })
        }
    }
}

/**
 * Shows a time-zone warning when ct.tzOk is false, then a form for a new sleep time, then each
 * rule in ct.kids.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun KidsSection(vm: Vm, c: SnColors, ct: TomatoLocal.Control, nameOf: (String) -> String) {
    if (!ct.tzOk) {
        NoteBox(vm.tr(T("The router's clock isn't on Egypt time", "ساعة الراوتر مش على توقيت مصر")),
            vm.tr(T("Sleep times would start at the wrong hour. Fix it once:", "مواعيد النوم هتشتغل في ساعة غلط. صلّحها مرة واحدة:")),
            c.wnbg, c.wn, Ic.clock)
        // The busy key "tz" here must match the string set on the next line, or the button would
        // not spin.
        Act(vm.tr(T("Set Egypt time", "اظبط توقيت مصر")), c.wn, c.wnbg, vm.ctBusy == "tz") {
            // setCtBusy runs before the launch, so the spinner shows even before the coroutine
            // starts.
            vm.setCtBusy("tz")
            vm.scope.launch { vm.runControl({ vm.setEgyptTime() }, T("The router is on Egypt time now", "الراوتر بقى على توقيت مصر")) }
        }
    }
    // The form's draft state lives in this composable, so it survives recomposition but is lost
    // when another section is chosen. It starts at 22:00 (1320) to 07:00 (420), with no days and
    // no devices picked.
    val open = remember { mutableStateOf(false) }
    val begin = remember { mutableIntStateOf(22 * 60) }
    val end = remember { mutableIntStateOf(7 * 60) }
    // This is a seven-bit mask in the form daysTxt reads: bit d set means WD[d] is chosen. For
    // example, the first two days give 0b11 = 3.
    val days = remember { mutableIntStateOf(0) }
    val macs = remember { mutableStateOf(setOf<String>()) }
    if (open.value) Card {
        HRow {
            Tx(vm.tr(T("New sleep time", "وقت نوم جديد")), 16.sp, 800, modifier = Modifier.weight(1f))
            // The close handler is remembered once; the captured open state stays the same for
            // this composable's life.
            Act("✕", c.mut, c.chip, false, remember { KidsFormClose(open) })
        }
        // with(...) { invoke() } calls the value returned by TimeRangeContent inside this HRow's
        // scope.
        HRow(gap = 12.dp, verticalAlignment = Alignment.Top) { with(TimeRangeContent(vm, begin, end)) { invoke() } }
        Sm(vm.tr(T("Days", "الأيام")))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chip d is on when bit d of the mask is set. For example, days = 5 (0b101) marks the
            // first and third WD entries.
            for (d in 0..6) Chip(WD[d][if (vm.ar) 1 else 0], (days.intValue and (1 shl d)) != 0, ToggleDayAction(d, days))
        }
        Sm(vm.tr(T("Devices", "الأجهزة")))
        // Only connected devices can be picked here. Blocked offline MACs, which the block section
        // lists, are not offered.
        if (ct.devices.isEmpty()) Mut(vm.tr(T("No devices on your Wi-Fi now.", "مفيش أجهزة على الواي فاي دلوقتي.")))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            for (d in ct.devices) {
                // A chip is on when its MAC is in the macs set; the current on state is passed to
                // ToggleDeviceAction along with the device and the set.
                val on = d.mac in macs.value
                Chip(nameOf(d.mac), on, ToggleDeviceAction(on, d, macs))
            }
        }
        // Save spins while vm.ctBusy is "kids". KidsFormSave receives every draft state, including
        // open.
        Btn(vm.tr(T("Save", "احفظ")), KidsFormSave(vm, begin, end, days, macs, open), loading = vm.ctBusy == "kids")
        // Cancel passes only open and macs to CloseAndClearAction; begin, end and days are not
        // given to it.
        Btn(vm.tr(T("Cancel", "إلغاء")), CloseAndClearAction(open, macs), ghost = true)
    } else Btn(vm.tr(T("New sleep time", "وقت نوم جديد")), { open.value = true }, icon = "M12 5v14M5 12h14")
    if (ct.kids.isEmpty()) Card { Mut(vm.tr(T("No sleep times yet.", "لسه مفيش مواعيد نوم."))) }
    // sortedWith makes a sorted copy, so ct.kids itself keeps its order.
    for (r in ct.kids.sortedWith(RuleSlotComparator())) Card(gap = 8.dp) {
        with(RuleCardContent(r, vm.ar, c, vm, ct)) { invoke() }
    }
}

/**
 * Shows the white and black list cards with their on/off actions, then a picker to add a device or
 * a typed MAC to either list, then the device limit when the router reports one.
 */
@Composable
private fun ListsSection(vm: Vm, c: SnColors, ct: TomatoLocal.Control, nameOf: (String) -> String) {
    // vm.wf may be null. In that case whiteOn and blackOn stay null, and ListCard receives that
    // null as its state.
    val wf = vm.wf
    Sm(vm.tr(T("White list on: only its devices can join the Wi-Fi. Black list on: its devices can't join.",
        "القايمة البيضا: أجهزتها بس اللي تدخل الواي فاي. القايمة السودا: أجهزتها مش هتقدر تدخل.")))
    // whiteOn is true only for mode "allow"; blackOn below tests for "deny".
    val whiteOn = wf?.let { it.mode == "allow" }
    ListCard(vm, c, vm.tr(T("White list", "القايمة البيضا")), vm.wfWhite, c.ok, whiteOn, vm.ctBusy == "wmode",
        {
            // Turning the list off applies "disabled" at once, with both lists unchanged, under
            // busy key "wmode". Turning it on asks for a confirm first, because devices not on the
            // list are cut off.
            if (whiteOn == true) vm.wfApply("wmode", T("The Wi-Fi is open to all now", "الواي فاي بقى مفتوح للكل"), vm.wfWhite, vm.wfBlack, "disabled")
            else vm.confirm(Confirm(T("Only the white list joins?", "الواي فاي للقايمة البيضا بس؟"),
                body = T("Any device not on it is cut from the Wi-Fi.", "أي جهاز مش عليها هيفصل من الواي فاي."),
                ok = T("Turn on", "فعّلها"), run = { vm.setWhiteMode(vm.wfWhite) }))
        },
        { m ->
            // While the white list is on, a device taken off it moves to the black list.
            if (vm.wfOn) vm.confirm(Confirm(T("Take it off the white list?", "تشيله من القايمة البيضا؟"), name = nameOf(m),
                body = T("It goes on the black list and can't join the Wi-Fi.", "هيتحط في القايمة السودا ومش هيقدر يدخل الواي فاي."),
                ok = T("Move", "انقله"), run = { vm.toBlack(m) }))
            else vm.toggleLocal(m, "remove")
        }, nameOf)
    val blackOn = wf?.let { it.mode == "deny" }
    // This mirrors the white card, with busy key "bmode". Turning the black list on asks for a
    // confirm with no body, and removing a MAC always calls toggleLocal with "remove" and no
    // confirm.
    ListCard(vm, c, vm.tr(T("Black list", "القايمة السودا")), vm.wfBlack, c.er, blackOn, vm.ctBusy == "bmode",
        {
            if (blackOn == true) vm.wfApply("bmode", T("The Wi-Fi is open to all now", "الواي فاي بقى مفتوح للكل"), vm.wfWhite, vm.wfBlack, "disabled")
            else vm.confirm(Confirm(T("Turn on the black list?", "تفعّل القايمة السودا؟"),
                ok = T("Turn on", "فعّلها"), run = { vm.setBlackMode() }))
        },
        { m -> vm.toggleLocal(m, "remove") }, nameOf)

    Card {
        Tx(vm.tr(T("Who joins", "مين يدخل")), 16.sp, 800)
        // The picker starts on the black list when vm.wfOn is false. The value is remembered
        // without a key, so a later change to vm.wfOn does not move the chips.
        val black = remember { mutableStateOf(!vm.wfOn) }
        HRow {
            Chip(vm.tr(T("White list", "القايمة البيضا")), !black.value, { black.value = false })
            Chip(vm.tr(T("Black list", "القايمة السودا")), black.value, { black.value = true })
        }
        for (d in ct.devices) HRow {
            // inIt is checked against whichever list the chips select. For example, with the black
            // chip on, a MAC that is only on the white list counts as not in it.
            val inIt = d.mac in (if (black.value) vm.wfBlack else vm.wfWhite)
            with(WhoJoinsRow(vm, d, c, inIt, black.value, nameOf)) { Content() }
        }
        // raw holds the typed MAC text, and both add actions share this one state.
        val raw = remember { mutableStateOf("") }
        Sm(vm.tr(T("Or type a device number:", "أو اكتب رقم الجهاز:")))
        Field(raw.value, WhoJoinsRawUpdate(raw), "AA:BB:CC:DD:EE:FF")
        HRow {
            // Neither add button passes a busy flag, so neither shows a spinner.
            Act(vm.tr(T("Add to white list", "إضافة للقايمة البيضا")), c.ok, c.okbg, false, WhoJoinsAddWhite(vm, raw))
            Act(vm.tr(T("Add to black list", "إضافة للقايمة السودا")), c.er, c.erbg, false, WhoJoinsAddBlack(vm, raw))
        }
    }

    // The most devices the router lets on the Wi-Fi at once, where the router tells it.
    if (wf != null && wf.maxKnown) Card {
        // The stepper starts from wf.max clamped to 1..128, so a reported 200 shows 128. The state
        // is remembered with wf.max as its key, so a new value from the router discards any
        // unsaved count.
        val n = remember(wf.max) { mutableIntStateOf(wf.max.coerceIn(1, 128)) }
        Tx(vm.tr(T("Most devices at once", "أقصى عدد أجهزة في نفس الوقت")), 16.sp, 800)
        HRow {
            // Each step is clamped to 1..128, so tapping − at 1 stays at 1, and tapping + at 128
            // stays at 128.
            Act("−", c.act, c.soft, false) { n.intValue = (n.intValue - 1).coerceAtLeast(1) }
            Tx("${n.intValue}", 17.sp, 800, mono = true)
            Act("+", c.act, c.soft, false) { n.intValue = (n.intValue + 1).coerceAtMost(128) }
            Spacer(Modifier.weight(1f))
            // Save spins while vm.ctBusy is "max" and sends the count shown when it is tapped.
            Act(vm.tr(T("Save", "احفظ")), Color.White, c.act, vm.ctBusy == "max") {
                vm.setCtBusy("max")
                vm.scope.launch { vm.runControl({ vm.setMaxDevices(n.intValue) }, T("Saved", "اتحفظ")) }
            }
        }
    }
}

/** A list card: its title and on/off chip, then one row per MAC with Remove. */
@Composable
private fun ListCard(
    vm: Vm, c: SnColors, title: String, macs: List<String>, col: Color, stateOn: Boolean?, busy: Boolean,
    onToggle: (() -> Unit)?, remove: (String) -> Unit, nameOf: (String) -> String,
) {
    // ListCardChipRow and ListCardMacRow return functions that are called with this HRow as their
    // scope. The "Empty" note shows when macs has no entries.
    Card {
        HRow { ListCardChipRow(title, macs, col, stateOn, busy, c, onToggle, vm)(this) }
        if (macs.isEmpty()) Sm(vm.tr(T("Empty", "فاضية")))
        for (m in macs) HRow { ListCardMacRow(vm, m, c, remove, nameOf)(this) }
    }
}
