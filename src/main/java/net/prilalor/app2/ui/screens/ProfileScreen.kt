/*
 * Builds the profile screen: a header card with avatar, name, formatted mobile and status pill, a
 * card of account details, a card handed to ProfileScreenContent, theme and language pickers, a
 * settings list and a sign-out row. Account values are read from vm.me during composition, and
 * every tap calls back into vm. Avatar, ThemeDot and SettingRow are private building blocks, and
 * THEMES supplies the keys that are compared with vm.theme and passed to vm.setTheme.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Chip
import net.prilalor.app2.ui.Divider
import net.prilalor.app2.ui.H2
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.PageTitle
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.tone
import net.prilalor.app2.ui.KV
import net.prilalor.app2.ui.Ic
import org.json.JSONObject

@Composable
fun ProfileScreen(vm: Vm) {
    val c = LocalC.current
    val f = vm.f
    val me = vm.me
    // When the name reads as empty, the username is used instead, so the header, the initials and
    // the avatar's description all share this fallback.
    val name = me.str("name").ifEmpty { me.str("username") }
    // Two words: first letters of each, separated by a space; otherwise the first two characters.
    val ini = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.let { w -> if (w.size >= 2) "${w[0].first()} ${w[1].first()}" else name.take(2).ifEmpty { "—" }.uppercase() }
    // tone turns vm.stateTone into a background and foreground colour pair, which only the status
    // pill below uses.
    val (stBg, stFg) = tone(vm.stateTone)
    Page(vm, PaddingValues(20.dp, 20.dp, 20.dp, 28.dp)) {
        PageTitle(vm.tr(L.profile))

        Card(padding = PaddingValues(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // The two-word branch does not upper-case. For "ab cd" the badge shows "a c", for
                // "xyz" it shows "XY", and for an empty name it shows "—".
                Avatar(ini, name, 64)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    H2(name)
                    Tx(vm.f.mobilePretty(me.str("username")), 13.sp, 500, c.mut)
                    // RoundedCornerShape(50) is a percentage, so the pill stays a capsule at any
                    // text width. Clipping before background makes the fill take that shape.
                    Box(modifier = Modifier.align(Alignment.Start).padding(top = 4.dp).clip(RoundedCornerShape(50)).background(stBg).padding(horizontal = 9.dp, vertical = 3.dp)) {
                        // The status code is mapped by f.state and then translated by vm.tr.
                        Tx(vm.tr(vm.f.state(me.str("status"))), 11.sp, 700, stFg)
                    }
                }
            }
        }

        Card(padding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
            KV(vm.tr(L.mobile), f.mobilePretty(me.str("username")))
            KV(vm.tr(L.nationalId), me.str("national_id"), mono = true)
            // The " — " separator always appears, even when both fleet fields are empty.
            KV(vm.tr(L.fleet), me.str("fleet_name") + " — " + me.str("fleet_number"))
            KV(vm.tr(L.carType), me.str("car_type"))
            // The three plate parts are joined with single spaces in left, code, right order.
            KV(vm.tr(L.plate), "${me.str("plate_left")} ${me.str("plate_code")} ${me.str("plate_right")}")
            KV(vm.tr(L.membership), f.date(me.str("created_at")))
            KV(vm.tr(L.lastLogin), f.dateTime(me.str("last_login_at")), last = true)
        }

        // When me is null, an empty JSONObject is passed, so ProfileScreenContent always gets an
        // object. This card sets no gap between its children.
        Card(padding = PaddingValues(vertical = 4.dp), gap = 0.dp) { ProfileScreenContent(me ?: JSONObject(), vm, c) }

        H2(vm.tr(L.appearance))
        Card(gap = 14.dp) {
            Tx(vm.tr(L.theme), 12.sp, 600, c.mut)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each entry is destructured into key, label and swatch. A dot is marked chosen
                // when its key equals vm.theme, and tapping it sends that key to vm.setTheme.
                THEMES.forEach { (key, label, swatch) -> ThemeDot(swatch, vm.tr(label), vm.theme == key) { vm.setTheme(key) } }
            }
            Tx(vm.tr(L.language), 12.sp, 600, c.mut)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chip captions are fixed and not passed through vm.tr, so each language keeps
                // its own name whatever the current language is. Selection compares vm.lang with
                // "ar" and "en".
                Chip("العربية", vm.lang == "ar", { vm.setLang("ar") })
                Chip("English", vm.lang == "en", { vm.setLang("en") })
            }
        }

        H2(vm.tr(L.settings))
        Card(padding = PaddingValues(vertical = 4.dp)) {
            SettingRow(
                vm.tr(L.smsInbox),
                vm.tr(L.smsInboxSub),
                "M21 15a2 2 0 01-2 2H7l-4 4V5a2 2 0 012-2h14a2 2 0 012 2z",
                c.mut
            ) { vm.reloadSms() }
            // A missing permission takes precedence. Only when notifGranted is true does
            // notifEnabled choose between the on and off text, and a tap always calls
            // requestNotifPermission.
            SettingRow(
                vm.tr(L.notifications),
                if (!vm.notifGranted) vm.tr(L.notifDisabled) else if (vm.notifEnabled) vm.tr(L.notifOn) else vm.tr(L.notifOff),
                "M15 17h5l-1.4-2.8A2 2 0 0118 13V9a6 6 0 10-12 0v4a2 2 0 01-.6 1.2L4 17h5M10 17v1a2 2 0 104 0v-1",
                c.mut
            ) { vm.requestNotifPermission() }
            // If app_version is empty, SettingRow drops the sub line and the row shows only its
            // title.
            SettingRow(
                vm.tr(L.updates),
                me.str("app_version"),
                "M12 8v4l3 2M21 12a9 9 0 11-18 0 9 9 0 0118 0z",
                c.mut
            ) { vm.openUpdates() }
            SettingRow(vm.tr(L.permissions), vm.tr(L.permissionsSub), "M12 11c0-1.1.9-2 2-2s2 .9 2 2v3M5 11a7 7 0 0114 0v3a3 3 0 01-3 3H8a3 3 0 01-3-3v-3zM9 5V4a3 3 0 016 0v1", c.mut, last = true) { vm.requestMissingPermissions() }
        }

        // The row is full width and at least 54 dp tall. The clip comes before background so the
        // error-tinted fill is rounded.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp).clip(RoundedCornerShape(16.dp)).background(c.erbg).tap { vm.logout() },
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically
        ) {
            Ico(Ic.logout, 20.dp, c.er)
            Tx(vm.tr(L.signOut), 15.sp, 600, c.er)
        }
        Tx(vm.tr(L.version), 12.sp, 500, LocalC.current.mut, Modifier.fillMaxWidth(), TextAlign.Center)
    }
}

/**
 * The list order is the display order. Each key is the value held in vm.theme, and it is paired
 * with an English and Arabic label and the swatch colour.
 */
private val THEMES = listOf(
    Triple("blue", T("Blue", "أزرق"), Color(0xFF1D4ED8)),
    Triple("green", T("Green", "أخضر"), Color(0xFF0A7A5A)),
    Triple("violet", T("Violet", "بنفسجي"), Color(0xFF6D28D9)),
    Triple("orange", T("Orange", "برتقالي"), Color(0xFFC2410C)),
)

/** Round badge with the initials on the deep brand colour. */
@Composable
private fun Avatar(ini: String, name: String, size: Int) {
    val c = LocalC.current
    // The description is the full name, so screen readers announce the name rather than the
    // initials.
    Box(Modifier.size(size.dp).clip(CircleShape).background(c.deepBrush).semantics { contentDescription = name }, Alignment.Center) {
        // The font scales with the badge: at size 64 the initials are 64 × 0.36 = 23.04 sp.
        Tx(ini, (size * 0.36f).sp, 800, Color.White, maxLines = 1)
    }
}

/** A colour dot with its name under it; the chosen one gets a ring. */
@Composable
private fun ThemeDot(swatch: Color, label: String, on: Boolean, onClick: () -> Unit) {
    val c = LocalC.current
    Column(Modifier.tap(onClick), Arrangement.spacedBy(4.dp), Alignment.CenterHorizontally) {
        // The border is drawn on the outer 40 dp circle. The 4 dp padding then insets the second
        // clip and the swatch, which leaves a gap inside the ring. Unchosen dots get a transparent
        // ring, so both states keep the same size.
        Box(Modifier.size(40.dp).clip(CircleShape).border(2.dp, if (on) c.ink else Color.Transparent, CircleShape).padding(4.dp).clip(CircleShape).background(swatch))
        Tx(label, 11.sp, if (on) 700 else 500, if (on) c.ink else c.mut)
    }
}

/** A settings row: tinted icon, title, sub line; a line under all but the last. */
@Composable
private fun SettingRow(title: String, sub: String, icon: String, tint: Color, last: Boolean = false, onClick: () -> Unit) {
    val c = LocalC.current
    // tap comes before padding, so the whole row, padding included, responds to touch.
    Row(Modifier.fillMaxWidth().tap(onClick).padding(horizontal = 16.dp, vertical = 12.dp), Arrangement.spacedBy(12.dp), Alignment.CenterVertically) {
        Ico(icon, 22.dp, tint)
        Column(Modifier.weight(1f)) {
            Tx(title, 15.sp, 700)
            if (sub.isNotEmpty()) Tx(sub, 12.sp, 500, c.mut, lineHeight = 17.sp)
        }
    }
    // The divider is emitted after the Row, outside its tap area, and is inset 16 dp on each side
    // to line up with the row's padding.
    if (!last) Divider(Modifier.padding(horizontal = 16.dp))
}
