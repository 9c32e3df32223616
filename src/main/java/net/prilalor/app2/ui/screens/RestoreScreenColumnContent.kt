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

// Card body shown while a restore is in progress: spinner plus title and hint.
@Composable
fun ColumnScope.RestoreScreenColumnContent(colors: SnColors, vm: Vm) {
  // fillMaxWidth gives the column the full card width, so CenterHorizontally centers the spinner
  // and text across the card; each child is separated by 14 dp.
  Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Spinner(34.dp, color = colors.act, track = colors.bar, stroke = 3.5.dp)
    // Both language strings are passed together, and vm.tr turns the pair into the displayed text.
    Tx(vm.tr(T("Putting your settings back…", "بنرجّع إعداداتك…")), 18.sp, 800, align = TextAlign.Center)
    Mut(vm.tr(T("Don't close the app — about a minute", "ما تقفلش التطبيق — حوالي دقيقة")), align = TextAlign.Center)
  }
}
