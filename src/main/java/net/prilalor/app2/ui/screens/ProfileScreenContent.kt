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
import org.json.JSONObject

// ════════════════════════ ملفي ════════════════════════
@Composable
fun ColumnScope.ProfileScreenContent(me: JSONObject, vm: Vm, c: SnColors) {
  val email = me.str("email")
  // An empty email shows the add prompt instead of the address; the trailing flag is true only
  // when an email is set.
  NavRow("M4 6h16v12H4zM4 7l8 6 8-6", vm.tr(T("Email", "الإيميل")), if (email.isEmpty()) vm.tr(T("Add your email", "ضيف إيميلك")) else email, emailClick(vm), email.isNotEmpty())
  NavRow("M7.5 15.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7zM11 12h10M17 12v3M20 12v2", vm.tr(T("App password", "باسورد الأبلكيشن")), vm.tr(T("Change your password", "غيّر الباسورد بتاعك")), { vm.askPassword() })
  NavRow("M5 12.5l4.5 4.5L19 7.5", vm.tr(T("Test the success sound", "جرّب صوت النجاح والهزة")), vm.tr(T("Turn the media volume up first", "علّي صوت الميديا الأول")), { vm.celebrate(true) })
  // إشعارات العطل — Switch
  Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
    Ico("M6 16v-5a6 6 0 1 1 12 0v5l2 2H4l2-2zM10 21h4", 22.dp, c.act)
    Column(Modifier.weight(1f)) {
      Tx(vm.tr(T("Outage notifications", "إشعارات الأعطال")), 15.sp, 700)
      // Text and colour both follow vm.outNotif, so the off state is shown in the warning colour
      // c.wn.
      Tx(vm.tr(if (vm.outNotif) T("We tell you if the internet is cut in your area", "بنبلّغك لو النت فصل عندك") else T("Off — if an outage happens you won't get a notification", "مقفولة — لو حصل عطل مش هيجيلك إشعار بيه")), 12.sp, 600, color = if (vm.outNotif) c.mut else c.wn, lineHeight = 17.sp)
    }
    // The switch only reports the change; its position is whatever vm.outNotif holds afterwards.
    Switch(vm.outNotif, onCheckedChange = { vm.outNotifSet(it) })
  }
  // Shown only when vm.home; any rtState other than "ok", empty included, routes to "router"
  // instead of "wifi".
  if (vm.home) NavRow("M7.5 13h9a1.5 1.5 0 0 1 1.5 1.5v5a1.5 1.5 0 0 1-1.5 1.5h-9A1.5 1.5 0 0 1 6 19.5v-5A1.5 1.5 0 0 1 7.5 13zM9 13v-1.5a3 3 0 0 1 6 0V13M12 16.5v1M7.2 6.4a6.8 6.8 0 0 1 9.6 0M4.8 4a10.2 10.2 0 0 1 14.4 0", vm.tr(L.changeWifi), vm.tr(T("Only from home on our network", "من البيت على شبكتنا")), { vm.go(if (vm.rtState == "ok") "wifi" else "router") })
}

/** Opens the email form; the saved address comes back with the account. */
fun emailClick(vm: Vm): () -> Unit = { vm.askEmail() }
