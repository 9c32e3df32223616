/*
 * Builds the second setup step into the caller's column: headings, a rounded box with the Wi-Fi
 * name and password, an instruction, a button that opens Wi-Fi settings, an error box and a
 * Continue button. It owns no behaviour, since both actions come from the caller as openWifi and
 * onSetup. Every shown value is read from vm on each composition: suSsid, suPass and suErr.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

// Card content of the second setup step: shows the new Wi-Fi name and password to join.
@Composable
internal fun ColumnScope.SetupWifiStep(vm: Vm, colors: SnColors, onSetup: () -> Unit, openWifi: () -> Unit) {
    // The step counter uses colors.act, the same colour as the credential values, to tie the
    // heading to them.
    Tx(vm.tr(T("Step 2 of 2", "الخطوة 2 من 2")), fontSize = 14.sp, weight = 800, color = colors.act)
    Tx(vm.tr(T("Connect your phone to the new Wi-Fi", "وصّل موبايلك بالواي فاي الجديد")), fontSize = 18.sp, weight = 800)
    // Modifier order matters here: clip before background gives the soft fill rounded corners, and
    // padding comes last so it insets the text inside the filled area.
    Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(colors.soft).padding(14.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Sm(vm.tr(T("Name", "الاسم")))
            // selectable lets the user copy the name, which is shown as it is and not passed
            // through vm.tr.
            Tx(vm.suSsid, fontSize = 18.sp, weight = 800, color = colors.act, selectable = true)
            Sm(vm.tr(T("Password", "الباسورد")))
            // Also selectable, so the password can be copied into the system Wi-Fi dialog.
            Tx(vm.suPass, fontSize = 18.sp, weight = 800, color = colors.act, selectable = true)
        }
    }
    // The instruction names «Continue»/«كمّل», so it has to stay in step with the label of the
    // last button.
    Sm(vm.tr(T("Open Wi-Fi settings, join it with this password, come back and press «Continue».", "افتح إعدادات الواي فاي، اتوصل بيه بالباسورد ده، وارجع دوس «كمّل».")))
    // This step does not check whether the phone actually joined the network after returning.
    Btn(vm.tr(T("Open Wi-Fi settings", "افتح إعدادات الواي فاي")), openWifi, outline = true, icon = Ic.wifi, height = 46.dp, fontSize = 15.sp)
    // Placed just above Continue so the error from suErr appears next to the button that runs
    // onSetup.
    ErrBox(vm.suErr)
    // Runs the caller's next step (the service login); nothing here blocks repeated presses.
    Btn(vm.tr(T("Continue", "كمّل")), onSetup, icon = Ic.check)
}
