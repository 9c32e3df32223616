/*
 * Draws a card body that walks the user through setting up a router: a bold heading, four numbered
 * instruction rows, a button that runs the supplied openWifi callback, and a check control. Every
 * label passes through vm.tr as a T pair of English and Arabic text. While vm.suStage equals
 * checking, a spinner replaces the check button, so the button can't be pressed again until the
 * stage changes.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/**
 * Typed as a composable function of the card's ColumnScope, so an instance can be passed wherever
 * the card expects its content lambda.
 */
internal class SetupCardContent(private val vm: Vm, private val openWifi: () -> Unit, private val colors: SnColors) : @Composable (ColumnScope) -> Unit {
    @Composable override fun invoke(cardScope: ColumnScope) {
        Tx(vm.tr(T("Was your router reset? Set it up from here", "الراوتر اتعمله ريست؟ برمجه من هنا")), 17.sp, 800)
        val steps = listOf(
            T("Unplug EVERY cable from the router — the internet cable from the roof too. Keep only the power.", "شيل كل الكابلات من الراوتر — حتى كابل النت اللي جاي من فوق. سيب الكهربا بس."),
            T("Wait a minute until the router is up.", "استنى دقيقة لحد ما الراوتر يشتغل."),
            T("From your phone's Wi-Fi settings join the router's Wi-Fi (its name is like FreshTomato24 or Tomato24, no password).", "من إعدادات الواي فاي في موبايلك اتوصل بشبكة الراوتر (اسمها زي FreshTomato24 أو Tomato24، من غير باسورد)."),
            T("Come back here and press «Check the router».", "ارجع هنا ودوس «افحص الراوتر».")
        )
        steps.forEachIndexed { i, s ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The badge shows i + 1, so the first step reads 1 rather than its zero-based
                // index 0.
                Box(modifier = Modifier.size(26.dp).clip(CircleShape).background(colors.act), contentAlignment = Alignment.Center) { Tx("${i + 1}", 14.sp, 800, Color.White) }
                // Weight 1f gives the text the row width left after the 26 dp badge and 10 dp gap,
                // so long steps wrap instead of overflowing.
                Tx(vm.tr(s), 15.sp, 600, modifier = Modifier.weight(1f))
            }
        }
        Btn(vm.tr(T("Open Wi-Fi settings", "افتح إعدادات الواي فاي")), openWifi, primary = true, icon = Ic.wifi, height = 46.dp, fontSize = 15.sp)
        if (vm.suStage == "checking") { Spinner(size = 26.dp, color = colors.act, track = colors.bar) }
        else Btn(vm.tr(T("Check the router", "افحص الراوتر")), setupCheckAction(vm), icon = Ic.router)
    }
}
