/*
 * Shows three screens built from state held on Vm: the router's Wi-Fi details, the mobile service
 * login, and a line-diagnosis result. It also provides small builders for card content, rows and
 * click handlers. Each screen reads a state string, flag or nullable result from Vm and picks a
 * loading, result or failure layout; the composables only read fields, while Vm does the fetching.
 * Retry and Check again launch Vm work on vm.scope, and that work changes the fields the screens
 * read. All visible text goes through vm.tr with an English and Arabic pair built by T.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.shareStep
import net.prilalor.app2.svcStepAgain
import net.prilalor.app2.ui.Ic
import net.prilalor.app2.ui.Pill
import net.prilalor.app2.ui.tone
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.Icon

// --- diagnostics ---
internal fun diagCardContent(
    bg: Color,
    diag: Vm.Diag,
    icon: String,
    fg: Color,
    vm: Vm,
): @Composable ColumnScope.() -> Unit = {
                        Column(
                            Modifier.fillMaxWidth().background(bg).padding(horizontal = 18.dp, vertical = 22.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The tile's fill is the foreground colour at 15% alpha, so the icon
                            // and its backing keep the same hue for every diagnosis tone.
                            Tile(icon, 64.dp, 32.dp, fg.copy(alpha = 0.15f), fg, 34.dp)
                            // fall back to a generic heading when the diagnosis has no title
                            Tx(diag.title.ifEmpty { vm.tr(T("Result", "النتيجة")) },
                                20.sp, 800, fg, align = TextAlign.Center)
                        }
                        if (diag.lines.isNotEmpty()) {
                            // The bullet section is left out when the diagnosis has no lines, so
                            // no empty padded block is drawn under the heading.
                            Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 14.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                                for (line in diag.lines) {
                                    // Top alignment keeps the bullet level with the first text
                                    // line when a long line wraps.
                                    HRow(verticalAlignment = Alignment.Top, gap = 8.dp) {
                                        Tx("•", 15.sp, 800, fg)
                                        // weight(1f) gives the text the rest of the row, so it
                                        // wraps inside the card instead of pushing past it.
                                        Tx(line, 15.sp, 600, modifier = Modifier.weight(1f))
                                    }
                                }
                            }
                        }
}

/**
 * Returns a handler rather than making the call; the action is read from the captured diag object
 * when clicked, not from vm.diag.
 */
internal fun diagCardAction(vm: Vm, diag: Vm.Diag): () -> Unit = { vm.diagGo(diag.action) }

/**
 * runDiag runs inside a coroutine launched on vm.scope, so the click returns at once and the
 * work's lifetime follows that scope.
 */
internal fun diagRunAction(vm: Vm): () -> Unit = { vm.scope.launch { vm.runDiag() } }

/**
 * Label on the left, SSID on the right; weight(1f) with end alignment and singleLine keep a long
 * name on one row against the right edge.
 */
internal fun shareNetworkRow(vm: Vm): @Composable RowScope.() -> Unit = {
            Sm(vm.tr(T("Network", "اسم الشبكة")))
            Tx(vm.shSsid, 17.sp, 800, modifier = Modifier.weight(1f), align = TextAlign.End, singleLine = true)
}

/**
 * Same layout as the network row, with the password tinted in colors.act.
 */
internal fun sharePasswordRow(vm: Vm, colors: SnColors): @Composable RowScope.() -> Unit = {
            Sm(vm.tr(T("Password", "الباسورد")))
            Tx(vm.shPass, 17.sp, 800, colors.act, modifier = Modifier.weight(1f), align = TextAlign.End, singleLine = true)
}

/**
 * vm.shPass is read inside the lambda, so the copied value is the one current at click time.
 */
internal fun sharePasswordCopyAction(vm: Vm): () -> Unit = { vm.copy(vm.shPass) }

/** Icon paths of the share, service and diagnosis screens. */
private val PATHS = mapOf(
    "wifi" to Ic.wifi, "copy" to Ic.copy, "retry" to Ic.renew,
    "wrench" to "M14.7 6.3a1 1 0 0 0 0 1.4l1.6 1.6a1 1 0 0 0 1.4 0l3.8-3.8a6 6 0 0 1-7.9 7.9l-6.9 6.9a2.1 2.1 0 0 1-3-3l6.9-6.9a6 6 0 0 1 7.9-7.9l-3.8 3.8z",
)

/** Reloads what the share or the service screen shows. */
internal fun retryClick(vm: Vm): () -> Unit = { vm.scope.launch { if (vm.cur == "svc") vm.svcStepAgain() else vm.shareStep() } }

/** The big muted icon of a screen's failure card. */
@Composable
private fun EmptyBox(path: String) {
    // Colours come from the composition local, so the icon follows whatever palette the enclosing
    // theme provides.
    val c = localC.current
    Tile(path, 56.dp, 18.dp, c.chip, c.mut, 28.dp)
}

/** A small status pill; tone is "ok", "wn" or "er". */
@Composable
private fun SvcChip(text: String, t: String) {
    // tone turns the key into a background and foreground pair, destructured here.
    val (bg, fg) = tone(t)
    Pill(text, bg, fg)
}

// ── Share: router Wi-Fi info ─────────────────────────────────────────────────
@Composable fun ShareScreen(vm: Vm) {
    // The palette is read once here and handed to ShareWifiContent and ShareRetryContent along
    // with vm.
    val C = localC.current
    Page(vm) {
        // The empty string means the router read is still pending, "ok" shows the result, "nowifi"
        // asks for the home Wi-Fi, and any other value falls through to the failure card with Retry.
        when (vm.shState) {
            "" -> Column(Modifier.fillMaxWidth().padding(vertical = 60.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Spinner(26.dp, C.act, C.bar)
                Mut(vm.tr(T("Reading your router…", "بقرا الراوتر…")))
            }
            "ok" -> Card(padding = PaddingValues(18.dp), gap = 12.dp) {
                // header
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(11.dp)) {
                    // "wifi" is a key of PATHS, so !! does not throw here; the same holds for the
                    // "wrench" and "retry" lookups below.
                    Tile(PATHS["wifi"]!!, 42.dp, 13.dp, C.okbg, C.ok)
                    Column(Modifier.weight(1f)) {
                        Text(vm.tr(T("Your router", "الراوتر عندك")), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = C.ink)
                        // Shown unconditionally: with an empty host this subtitle is blank, while
                        // the address card below is left out.
                        Mut(vm.shHost)
                    }
                }
                ShareWifiContent(vm, C)
                if (vm.shHost.isNotEmpty()) Card(bg = C.chip, border = C.line, radius = 13.dp, padding = PaddingValues(12.dp)) {
                    Mut(vm.tr(T("ROUTER ADDRESS", "عنوان الراوتر")))
                    Text(vm.shHost, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = C.ink, fontFamily = FontFamily.Monospace)
                }
                // The button appears only when an SSID is known; the lambda reads vm.shSsid again
                // at click time.
                if (vm.shSsid.isNotEmpty()) Btn(vm.tr(T("Copy Wi-Fi name", "نسخ اسم الواي فاي")), { vm.copy(vm.shSsid) }, PATHS["copy"])
            }
            "nowifi" -> Card(padding = PaddingValues(horizontal = 20.dp, vertical = 26.dp)) { ShareRetryContent(C, vm) }
            else -> Card(padding = PaddingValues(horizontal = 20.dp, vertical = 26.dp)) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // This card covers every state other than the pending, "ok" and "nowifi" cases
                    // above.
                    EmptyBox(PATHS["wifi"]!!)
                    Text(vm.tr(T("Couldn't read your router", "ماقدرناش نقرا الراوتر")), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = C.ink, modifier = Modifier.padding(top = 4.dp))
                    Mut(vm.tr(T("Make sure your modem is reachable over Wi-Fi.", "اتأكد ان الراوتر شغال وعلى الواي فاي.")), modifier = Modifier.padding(top = 3.dp, bottom = 10.dp))
                    // retryClick picks the step by vm.cur, not by which screen built the button:
                    // any value other than "svc" reruns shareStep.
                    Btn(vm.tr(T("Retry", "اعيد المحاولة")), retryClick(vm), PATHS["retry"], true)
                }
            }
        }
    }
}

// ── Services ─────────────────────────────────────────────────────────────────
@Composable fun SvcScreen(vm: Vm) {
    val C = localC.current
    Page(vm) {
        // Same state scheme as the share screen without a "nowifi" case: pending shows a bare
        // spinner, "ok" the login details, and anything else the failure card.
        when (vm.svcState) {
            "" -> Column(Modifier.fillMaxWidth().padding(vertical = 60.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Spinner(26.dp, C.act, C.bar)
            }
            "ok" -> {
                Card(padding = PaddingValues(18.dp), gap = 12.dp) {
                    // header
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(11.dp)) {
                        Tile(PATHS["wrench"]!!, 42.dp, 13.dp, C.soft, C.act)
                        Column(Modifier.weight(1f)) {
                            Text(vm.tr(T("Mobile services", "خدمات الموبايل")), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = C.ink)
                            Mut(vm.tr(T("Status your router reports", "الحالة اللي الراوتر شايفها")))
                        }
                        // svcFix switches the header chip to the warning tone and adds the notice
                        // card below; otherwise the chip reads Active in the ok tone.
                        if (vm.svcFix) SvcChip(vm.tr(T("Reset after a few minutes", "هيترجع بعد دقايق")), "wn")
                        else SvcChip(vm.tr(T("Active", "مفعّل")), "ok")
                    }
                    // The PPPoE login (GET service) the router is set up with.
                    HRow { Sm(vm.tr(T("Username", "اسم المستخدم"))); Tx(vm.svcUser, 16.sp, 800, modifier = Modifier.weight(1f), align = TextAlign.End, mono = true, singleLine = true) }
                    // Monospace and single line keep the credential characters distinct and on one
                    // row; the password uses the accent colour like the share screen's.
                    HRow { Sm(vm.tr(T("Password", "كلمة المرور"))); Tx(vm.svcPass, 16.sp, 800, C.act, modifier = Modifier.weight(1f), align = TextAlign.End, mono = true, singleLine = true) }
                    if (vm.svcFix) Card(bg = C.chip, border = C.line, radius = 12.dp, padding = PaddingValues(11.dp)) {
                        // Line height is derived from the font size: 12.5 × 1.6 = 20 sp.
                        Text(vm.tr(T("Service display isn't available on this router right now. If something isn't working, reboot your router.", "عرض حالة الخدمات مش متاح على الراوتر ده حاليا. لو حاجة مش شغالة، اعمل ريستارت للراوتر.")), fontSize = 12.5.sp, color = C.mut, lineHeight = (12.5*1.6f).sp)
                    }
                }
                // This note card shows in the ok state whether or not svcFix is set.
                Card(padding = PaddingValues(16.dp), gap = 8.dp) {
                    Text(vm.tr(T("CALLS · 2G · 3G · 4G", "مكالمات · 2G · 3G · 4G")), fontSize = 10.sp, fontWeight = FontWeight.Bold, color = C.mut, letterSpacing = 0.8.sp)
                    // Line height is 11.5 × 1.7 = 19.55 sp.
                    Text(vm.tr(T("These services need a reboot or the proxy client from your router settings in Etisalat Plus.", "الخدمات دي بتحتاج ريستارت أو كلاينت البروكسي من اعدادات الراوتر في تطبيق اتصالات بلس.")), fontSize = 11.5.sp, color = C.mu2, lineHeight = (11.5*1.7f).sp)
                }
            }
            else -> Card(padding = PaddingValues(horizontal = 20.dp, vertical = 26.dp)) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    EmptyBox(PATHS["wrench"]!!)
                    Text(vm.tr(T("Couldn't read your services", "ماقدرناش نقرا الخدمات")), fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))
                    Mut(vm.tr(T("Make sure your modem is reachable over Wi-Fi.", "اتأكد ان الراوتر شغال وعلى الواي فاي.")), modifier = Modifier.padding(top = 3.dp, bottom = 10.dp))
                    // This reruns svcStepAgain only when vm.cur equals "svc"; otherwise retryClick
                    // calls shareStep.
                    Btn(vm.tr(T("Retry", "اعيد المحاولة")), retryClick(vm), PATHS["retry"], true)
                }
            }
        }
    }
}

// ── Line diagnosis result ────────────────────────────────────────────────────
@Composable fun DiagScreen(vm: Vm) {
    val C = localC.current
    // vm.diag is copied to a local so the null check below smart-casts dg for the whole else
    // branch.
    val dg = vm.diag
    Page(vm) {
        // A spinner shows while a check runs or before any result exists, so an older result stays
        // hidden during a new check.
        if (vm.dgBusy || dg == null) {
            Column(Modifier.fillMaxWidth().padding(vertical = 60.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Spinner(30.dp, C.act, C.bar)
                Mut(vm.tr(T("Checking your line…", "بفحص خطك…")))
            }
        } else {
            // The code picks colours and icon. "outage" gets the warning tone and "ok" the success
            // tone. The four hard failures get the error tone with an alert icon, and any other
            // code falls back to the warning tone with an info icon. For example, "quota" gives
            // erbg, er and Ic.alert.
            val (bg, fg, path) = when (dg.code) {
                "outage" -> Triple(C.wnbg, C.wn, Ic.alert)
                "ok" -> Triple(C.okbg, C.ok, Ic.check)
                "offline", "expired", "quota", "disabled" -> Triple(C.erbg, C.er, Ic.alert)
                else -> Triple(C.wnbg, C.wn, Ic.info)
            }
            Card(padding = PaddingValues(0.dp)) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(Modifier.padding(top = 8.dp).size(52.dp).background(bg, RoundedCornerShape(17.dp)), contentAlignment = Alignment.Center) {
                        Icon(path, fg, 26.dp)
                    }
                    // The title is looked up from the code by vm.tDiag, while dg.sub goes through
                    // vm.tr like the literal T pairs.
                    Text(vm.tDiag(dg.code), fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 14.dp))
                    // lineHeight is passed as a plain float, 12.5 × 1.6 = 20, and widthIn caps the
                    // text at 300 dp so lines stay short on wide screens.
                    Mut(vm.tr(dg.sub), fontSize = 12.5.sp, lineHeight = 12.5f * 1.6f,
                        align = TextAlign.Center, modifier = Modifier.padding(top = 8.dp).widthIn(max = 300.dp))
                }
            }
            // optional action button matching the diagnosis
            val action = when (dg.action) {
                "support" -> T("Call support", "كلّم الدعم")
                "router" -> T("Your router", "الراوتر")
                "pay" -> T("Top up", "اشحن رصيدك")
                "loan" -> T("Take an advance", "خد سلفة")
                "extra" -> T("Extra GB", "جيجات إضافية")
                "renew" -> T("Renew package", "جدّد الباقة")
                else -> null
            }
            // Unknown action values map to null and draw no button; known ones hand the raw action
            // string to vm.diagGo.
            if (action != null) Btn(vm.tr(action), diagCardAction(vm, dg))
            // Check again shows whenever a result is present, as a ghost button below any action
            // button.
            Btn(vm.tr(T("Check again", "افحص تاني")), diagRunAction(vm), ghost = true,
                icon = Ic.renew,
                height = 46.dp, fontSize = 15.sp)
        }
    }
}
