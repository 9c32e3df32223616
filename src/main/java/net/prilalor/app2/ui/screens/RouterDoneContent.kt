/*
 * Builds the closing card for router setup as an extension on ColumnScope, so its parts stack in
 * the caller's column: a centred success heading, a warning-coloured note about the WAN cable, a
 * centred hint and an outlined button. Every visible text is an English and Arabic pair passed
 * through vm.tr. The function keeps no state, and its only action is the button, which calls vm.go
 * with "support".
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

// Card content shown once the router has been configured.
@Composable
internal fun ColumnScope.RouterDoneContent(vm: Vm, colors: SnColors) {
    // The inner Column centres the icon and heading and spaces them 8.dp apart without changing
    // how the caller's column arranges the rest.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Uses the ok colour pair (okbg behind, ok in front) from colors so the tick reads as
        // success.
        Tile(Ic.check, 56.dp, 18.dp, colors.okbg, colors.ok, 30.dp)
        Tx(vm.tr(T("Your router is set up ✅", "الراوتر اتبرمج ✅")), fontSize = 22.sp, weight = 800, align = TextAlign.Center)
    }
    // The warning pair wnbg/wn makes this last physical step stand out from the success heading
    // above.
    NoteBox(vm.tr(T("Last step", "آخر خطوة")),
        vm.tr(T("Plug the internet cable (the one from the roof) into the WAN port — it says WAN or Internet and is usually a different colour. NOT the other ports. The internet works within a minute.", "ركّب كابل النت (اللي جاي من فوق السطح) في بورت الـ WAN — مكتوب عليه WAN أو Internet ولونه غالبًا مختلف. مش في البورتات التانية. النت هيشتغل خلال دقيقة.")),
        bg = colors.wnbg, fg = colors.wn, icon = Ic.router)
    // fillMaxWidth is needed for TextAlign.Center to centre across the card; without it the text
    // would only be as wide as itself.
    Sm(vm.tr(T("If the internet doesn't work within 2 minutes, call support.", "لو النت ما اشتغلش خلال دقيقتين كلّم الدعم.")), modifier = Modifier.fillMaxWidth(), align = TextAlign.Center)
    // This click lambda is the card's only action and passes the literal route "support" to vm.go.
    Btn(vm.tr(T("Call support", "كلّم الدعم")), { vm.go("support") }, outline = true, icon = Ic.headset, height = 46.dp, fontSize = 15.sp)
}
