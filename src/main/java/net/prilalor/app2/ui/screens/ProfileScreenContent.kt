/*
 * Renders the profile rows inside a column: email, password, a sound test, an outage-notification
 * switch and, when vm.home is true, a Wi-Fi change entry. Every label passes paired English and
 * Arabic text through vm.tr. Taps only call methods on vm, so the screen keeps no state of its
 * own. The switch, its subtitle and the subtitle color all read vm.outNotif, so they redraw
 * together when that value changes.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.NavRow
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic
import org.json.JSONObject

// ════════════════════════ ملفي ════════════════════════
@Composable
fun ColumnScope.ProfileScreenContent(me: JSONObject, vm: Vm, c: SnColors) {
  val email = me.str("email")
  // With no saved email, the subtitle asks the user to add one and the last argument is false.
  // With an address, the address is shown and true is passed.
  NavRow(Ic.mail, vm.tr(T("Email", "الإيميل")), if (email.isEmpty()) vm.tr(T("Add your email", "ضيف إيميلك")) else email, emailClick(vm), email.isNotEmpty())
  NavRow(Ic.key, vm.tr(T("App password", "باسورد الأبلكيشن")), vm.tr(T("Change your password", "غيّر الباسورد بتاعك")), { vm.askPassword() })
  NavRow(Ic.check, vm.tr(T("Test the success sound", "جرّب صوت النجاح والهزة")), vm.tr(T("Turn the media volume up first", "علّي صوت الميديا الأول")), { vm.celebrate(true) })
  // إشعارات العطل — Switch
  Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
    Ico(Ic.bell, 22.dp, c.act)
    Column(Modifier.weight(1f)) {
      Tx(vm.tr(T("Outage notifications", "إشعارات الأعطال")), 15.sp, 700)
      // When on, the subtitle uses c.mut and says outages are reported. When off, it uses c.wn and
      // warns that no notification will come.
      Tx(vm.tr(if (vm.outNotif) T("We tell you if the internet is cut in your area", "بنبلّغك لو النت فصل عندك") else T("Off — if an outage happens you won't get a notification", "مقفولة — لو حصل عطل مش هيجيلك إشعار بيه")), 12.sp, 600, color = if (vm.outNotif) c.mut else c.wn, lineHeight = 17.sp)
    }
    Switch(vm.outNotif, onCheckedChange = { vm.outNotifSet(it) })
  }
  // The tap opens "wifi" only when rtState equals "ok". Any other state goes to "router".
  if (vm.home) NavRow(Ic.lock, vm.tr(L.changeWifi), vm.tr(T("Only from home on our network", "من البيت على شبكتنا")), { vm.go(if (vm.rtState == "ok") "wifi" else "router") })
}

/** Opens the email form; the saved address comes back with the account. */
fun emailClick(vm: Vm): () -> Unit = { vm.askEmail() }
