/*
 * Shows the router's device list from the state held in Vm, picking one of four views: a loading
 * spinner, a "not our router" notice, a fetch error, or the loaded data. The loaded view shows a
 * summary card, any card-action error, an empty-list note and one tappable card per device. Only
 * one device card can be expanded at a time, tracked by a MAC string kept locally in composition.
 * Both retry buttons start vm.loadDevices in viewModelScope, which then updates the flags this
 * screen reads. MicroBadgeDev draws the small outlined labels used beside device entries.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.prilalor.app2.L
import net.prilalor.app2.NOT_OURS
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.objs
import net.prilalor.app2.str
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

@Composable
fun DevicesScreen(vm: Vm) {
    val C = LocalC.current
    val d = vm.dv
    // The device list comes from the "devices" entry of vm.dv and is an empty list when dv is
    // null, so the code below can always iterate it.
    val devs = d?.let { d.objs("devices") } ?: emptyList()

    Page(vm) {
        // The branches are tried in order, so a running load hides any leftover not-ours flag or
        // error text. For example, with dvBusy true and dvErr "timeout", only the spinner shows.
        // The not-ours notice likewise wins over an error.
        when {
            // Spinner while the router is being read.
            vm.dvBusy -> {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 60.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spinner(26.dp, C.act, C.bar)
                    Mut(vm.tr(L.readingRouter))
                }
            }
            // Not our router: explain it and offer support or a retry.
            vm.dvNotOurs -> {
                NoteBox(
                    vm.tr(T("Your router", "الراوتر بتاعك")), vm.tr(NOT_OURS),
                    C.wnbg,
                    C.wn,
                    Ic.router
                )
                Btn(
                    vm.tr(T("Call support", "كلّم الدعم")), { vm.go("support") },
                    icon = Ic.headset
                )
                // The load runs in viewModelScope rather than a composition scope, so leaving this
                // screen does not cancel a retry that is already running.
                Btn(
                    vm.tr(L.retry), { vm.viewModelScope.launch { vm.loadDevices() } }, primary = true,
                    height = 46.dp,
                    fontSize = 15.sp
                )
            }
            // A fetch error: show it with a way to try again.
            vm.dvErr.isNotEmpty() -> {
                Card(padding = PaddingValues(24.dp, 32.dp)) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(18.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Sm(vm.dvErr, color = C.wn, align = TextAlign.Center)
                        Btn(
                            vm.tr(L.retry), { vm.viewModelScope.launch { vm.loadDevices() } }, primary = true
                        )
                    }
                }
            }
            else -> {
                // When nothing is busy, flagged or failed but dv is still null, this branch draws
                // nothing at all.
                if (d != null) {
                    // Summary card: the router's SSID and the device count.
                    val routerSsid = d.str("ssid")
                    // The count is the size of the list, so three entries render as "Devices (3)".
                    val devCount = devs.size
                    Card(padding = PaddingValues(18.dp, 16.dp)) {
                        Sm(
                            vm.tr(
                                T(
                                    "In: $routerSsid\n— Devices ($devCount)",
                                    "في: $routerSsid\n— الأجهزة ($devCount)"
                                )
                            ),
                            color = C.act
                        )
                    }
                    // A card action that failed (block, lists) says why here.
                    ErrBox(vm.ctErr)
                    // The empty note appears above the device Column, which is still composed but
                    // has no children.
                    if (devs.isEmpty()) {
                        Card(padding = PaddingValues(20.dp, 28.dp)) {
                            Mut(
                                vm.tr(
                                    T(
                                        "Didn't find any other devices on this network.",
                                        "ما لقيناش أجهزة تانية على الشبكة دي."
                                    )
                                )
                            )
                        }
                    }
                    // MAC of the device whose card is expanded, empty when none is.
                    var sel by remember { mutableStateOf("") }
                    // The expanded selection survives recomposition but is lost when this branch
                    // leaves composition. A reload that shows the spinner therefore collapses
                    // every card.
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        for (o in devs) {
                            // Read so the list recomposes when device names change.
                            vm.devNamesVer
                            val mac = o.str("mac")
                            // The router-reported name is trimmed first, so a name of spaces
                            // counts as empty. If devName returns empty, the "Unknown device"
                            // label is used.
                            val name = vm.devName(mac, o.str("name").trim())
                                .ifEmpty { vm.tr(T("Unknown device", "جهاز غير معروف")) }
                            // Collapsing sets sel to "". Without the non-empty check, every device
                            // with no MAC would match that value and show as open whenever nothing
                            // is selected.
                            val open = sel == mac && mac.isNotEmpty()
                            // Matching ignores case, so "AA:BB:CC:DD:EE:FF" and
                            // "aa:bb:cc:dd:ee:ff" both mark the user's own phone.
                            val mine = mac.equals(vm.myMac, ignoreCase = true)
                            // The click handler is remembered per mac and open state. Tapping an
                            // open card clears sel. Tapping a closed card replaces sel with its
                            // MAC, which collapses whichever card was open before.
                            Card(
                                padding = PaddingValues(16.dp, 12.dp),
                                onClick = remember(mac, open) { { sel = if (open) "" else mac } },
                                gap = 10.dp
                            ) {
                                DevicesScreenCardContent(open, vm, mine, C, mac, name, o)
                            }
                        }
                    }
                    Sm(
                        vm.tr(T("Tap a device for its options (block, lists, sleep time, rename) · pull down to refresh", "دوس على أي جهاز عشان تطلع اختياراته (حظر، القوايم، نوم، تسمية) · اسحب لتحت عشان تحدّث")),
                        modifier = Modifier.fillMaxWidth(),
                        align = TextAlign.Center
                    )
                }
            }
        }
    }
}

/** A small outlined badge (e.g. "Admin" beside the own phone's MAC). */
@Composable
fun MicroBadgeDev(text: String, accent: Color, fill: Color, borderAlpha: Float, textSize: TextUnit) {
    // One shape is shared by the clip, the background and the border so that all three follow the
    // same rounded corners.
    val shape = RoundedCornerShape(6.dp)
    // The clip comes before the background so the fill stays inside the rounded corners. The
    // padding comes after the border so the text sits inset within the outline. The border uses
    // the accent colour at borderAlpha, and the text is limited to a single line.
    Tx(text, textSize, 700, accent, Modifier.clip(shape).background(fill)
        .border(1.dp, accent.copy(alpha = borderAlpha), shape).padding(horizontal = 6.dp, vertical = 1.dp), maxLines = 1)
}
