/*
 * Compose content for a router settings restore card, written as two ColumnScope extensions, so
 * each must be called inside a Column. One is shown while a restore runs. The other invites the
 * user to start it. Both take their text and state from the shared Vm. The ready view lays out a
 * title, a lead line, two numbered steps, an optional saved-copy line, an ErrBox for vm.rsErr and
 * a start button whose click handler comes from RestoreGoAction(vm).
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
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Ic

// Card body shown while a restore is in progress: spinner plus title and hint.
@Composable
fun ColumnScope.RestoreWorkingContent(colors: SnColors, vm: Vm) {
  // A nested Column keeps the 14 dp spacing and centering local to this view, whatever arrangement
  // the caller's column uses.
  Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Spinner(34.dp, color = colors.act, track = colors.bar, stroke = 3.5.dp)
    Tx(vm.tr(T("Putting your settings back…", "بنرجّع إعداداتك…")), 18.sp, 800, align = TextAlign.Center)
    Mut(vm.tr(T("Don't close the app — about a minute", "ما تقفلش التطبيق — حوالي دقيقة")), align = TextAlign.Center)
  }
}

/**
 * Emits its children straight into the caller's column, so the gaps between title, steps and
 * button come from that caller.
 */
@Composable
internal fun ColumnScope.RestoreReadyContent(
    vm: Vm,
    colors: SnColors,
) {
    Tx(
        vm.tr(T(
            "Your router was reset?",
            "راوترك اتعمله ريست؟",
        )),
        fontSize = 18.sp, weight = 800,
    )
    Tx(
        vm.tr(T(
            "One tap and we put your settings back — your Wi-Fi name, password and service:",
            "بضغطة واحدة بنرجّعلك إعداداتك — اسم الواي فاي والباسورد والخدمة:",
        )),
        fontSize = 14.sp, weight = 500, lineHeight = 22.sp,
    )
    // Steps live in a list so the numbering follows list order: index 0 shows 1 and index 1 shows
    // 2. Adding a step only extends the list.
    listOf(
        T(
            "Make sure the router is on (wait a minute after the reset).",
            "اتأكد إن الراوتر شغّال (استنى دقيقة بعد الريست).",
        ),
        T(
            "Press the button below, then pick your router's network (its name starts with «Tomato»).",
            "دوس الزرار اللي تحت، واختار شبكة راوترك (اسمها بيبدأ بـ «Tomato»).",
        ),
    ).forEachIndexed { i, step ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A 26 dp circle filled with colors.act, the same colour given to the working spinner,
            // holding the step number in white.
            Box(
                modifier = Modifier.size(26.dp).clip(CircleShape).background(colors.act),
                contentAlignment = Alignment.Center,
            ) {
                Tx("${i + 1}", fontSize = 14.sp, weight = 800, color = Color.White)
            }
            // weight(1f) gives the step text the rest of the row width so it wraps beside the
            // badge instead of overflowing.
            Tx(
                vm.tr(step),
                fontSize = 15.sp, weight = 600,
                modifier = Modifier.weight(1f),
            )
        }
    }
    // The line is hidden when rsTaken is an empty string. Otherwise the label passes through vm.tr
    // and rsTaken is appended unchanged.
    if (vm.rsTaken.isNotEmpty()) {
        Sm(
            vm.tr(
                T(
                    "Saved copy from: ",
                    "آخر نسخة محفوظة بتاريخ: ",
                )
            ) + vm.rsTaken
        )
    }
    ErrBox(vm.rsErr)
    // onClick receives whatever RestoreGoAction(vm) returns, evaluated during composition.
    Btn(
        vm.tr(T(
            "Start — pick my router's Wi-Fi",
            "ابدأ — اختار شبكة راوتري",
        )),
        onClick = RestoreGoAction(vm),
        icon = Ic.wifi,
    )
}
