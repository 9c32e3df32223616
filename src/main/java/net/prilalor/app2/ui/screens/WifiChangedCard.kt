/*
 * Fills a card confirming a Wi-Fi password change, with all its state read from Vm. wfProbably
 * picks either a pending header with a warning or a confirmed header. After that come an optional
 * network-name tag with a copy action and a reveal toggle driven by wfShowPass. A copy button
 * follows, then a QR code built from the network name and wfNewPass. A last button opens the
 * system Wi-Fi settings, so this phone can rejoin with the new password.
 */
package net.prilalor.app2.ui.screens

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Clip
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tag
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/** Card content shown once the new Wi-Fi password was sent to the router. */
@Composable
internal fun ColumnScope.WifiChangedCard(ssid: String, vm: Vm, c: SnColors, ctx: Context) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Reading wfProbably once keeps every header piece consistent. True gives the clock on
        // warning colors, an hourglass title and the extra explanation. False gives the check mark
        // on ok colors and a "Changed" title.
        val probably = vm.wfProbably
        Tile(if (probably) Ic.clock else Ic.check, 56.dp, 18.dp, if (probably) c.wnbg else c.okbg, if (probably) c.wn else c.ok, 30.dp)
        Tx(vm.tr(if (probably) T("Sent to the router \u23f3", "اتبعت للراوتر \u23f3") else T("Changed \u2705", "اتغيّر \u2705")), fontSize = 22.sp, weight = 800, align = TextAlign.Center)
        Tx(vm.tr(T("Connect your devices with the new password.", "وصّل أجهزتك بالباسورد الجديد.")), fontSize = 15.sp, weight = 600, color = c.mut, align = TextAlign.Center)
        if (probably) Sm(vm.tr(T("Your phone left the Wi-Fi before the router could confirm. Try the new password — if it doesn't work, the old one still does: try again.", "موبايلك فصل من الواي فاي قبل ما الراوتر يأكّد. جرّب الباسورد الجديد — لو ما اشتغلش، القديم لسه شغال: جرّب تاني.")), align = TextAlign.Center)
    }
    // With an empty network name, the tag and its copy action are left out, but the QR block below
    // still runs.
    if (ssid.isNotEmpty()) {
        HRow {
            Tag(ssid, mono = true)
            Clip(vm.tr(T("Copy the network name", "انسخ اسم الشبكة"))) { vm.copy(ssid) }
        }
    }
    HRow {
        // This mirrors ShowPasswordToggle, but the flag lives in vm.wfShowPass. Only the label
        // carries the click handler, so tapping the icon does nothing.
        Ico(if (vm.wfShowPass) IC_EYE_OFF else IC_EYE, 20.dp, c.act)
        Tx(vm.tr(if (vm.wfShowPass) T("Hide the password", "إخفاء الباسورد") else T("Show the password", "إظهار الباسورد")), fontSize = 14.sp, weight = 700, color = c.act, modifier = Modifier.clickable { vm.wfShowPass = !vm.wfShowPass })
    }
    // The revealed password row is composed only while wfShowPass is true. The HRow receiver is
    // passed explicitly as the third argument.
    if (vm.wfShowPass) HRow { WifiPasswordRowContent(vm, c, this) }
    // Copying always uses vm.wfNewPass, whether or not the password is currently revealed.
    Btn(vm.tr(T("Copy the password", "انسخ الباسورد")), { vm.copy(vm.wfNewPass) }, filled = true, icon = Ic.copy, height = 46.dp, fontSize = 15.sp)
    // QR code is rebuilt only when the network name or the new password changes
    val qr = remember(ssid, vm.wfNewPass) { wifiQr(ssid, vm.wfNewPass) }
    // A null result from wifiQr drops the whole QR section, caption included, and leaves no
    // placeholder.
    if (qr != null) Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The white padded box gives the code a light quiet zone even in dark themes.
        // FilterQuality.None keeps the module edges sharp when the bitmap is scaled to 200dp.
        Box(Modifier.clip(RoundedCornerShape(16.dp)).background(Color.White).padding(10.dp)) { Image(qr.asImageBitmap(), vm.tr(T("Wi-Fi QR code", "كود الواي فاي")), Modifier.size(200.dp), filterQuality = FilterQuality.None) }
        Sm(vm.tr(T("Scan it from another phone's camera to join the Wi-Fi.", "صوّره بكاميرا أي موبايل تاني عشان يدخل الواي فاي على طول.")), align = TextAlign.Center)
    }
    // This starts the system Wi-Fi settings screen through ctx, leaving it to the user to
    // reconnect.
    Btn(vm.tr(T("Reconnect this phone", "وصّل الموبايل ده تاني")), { ctx.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }, icon = Ic.wifi)
}
