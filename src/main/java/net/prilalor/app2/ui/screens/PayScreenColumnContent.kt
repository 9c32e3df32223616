/*
 * Builds the card body inside a column: a status row, three fixed bilingual steps, then sections
 * that appear only for certain stage values or labels. Each helper call such as PayStatusRow,
 * StepBadge or ValidTillRow returns a value that is then run with with(...) { invoke() } inside an
 * HRow. A stage of "wait" adds the valid-till details and the red-bordered warning. A non-null
 * statusLabels.third adds a tinted note between them.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Divider
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

import org.json.JSONObject

// Card body: header row, transfer steps, wait details, status note and the don't-pay-again warning.
@Composable internal fun ColumnScope.PayScreenColumnContent(
  response: JSONObject?, stage: String, statusLabels: Triple<T, Pair<Color, Color>, T?>, bgColor: Color, colors: SnColors, vm: Vm, fgColor: Color
) {
  HRow {
    with(PayStatusRow(vm,bgColor,stage,colors,statusLabels,fgColor)) { invoke() }
  }

  // Steps
  val steps = listOf(
    T("Transfer the amount","حوّل المبلغ"),
    T("We receive it automatically","التحويل بيوصلنا لوحده"),
    T("The balance goes on your account","الرصيد بينزل في حسابك"),
  )
  // idx starts at 0, so only the first step gets the two true flags.
  for ((idx,step) in steps.withIndex()) {
    // The first flag is true only for step 0 when stage is "expired". For idx 1 and stage
    // "expired", both flags are false.
    HRow(gap=12.dp) { with(StepBadge(stage=="expired"&&idx==0, colors, idx==0, vm, step, idx)) { invoke() } }
  }

  // Both checks are needed because ValidTillRow reads the response. If response is null, the
  // divider is skipped as well.
  if (response!=null && stage=="wait") {
    Divider()
    HRow { with(ValidTillRow(vm,response)) { invoke() } }
  }

  // The note uses the same bgColor and fgColor that PayStatusRow gets, so it matches the status
  // row.
  if (statusLabels.third!=null) {
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(bgColor).padding(horizontal=12.dp, vertical=10.dp)) {
      Tx(vm.tr(statusLabels.third), 13.sp, 500, fgColor)
    }
  }

  // Shown only while waiting. The colors.wn color is used for the border, the icon and both texts.
  if (stage=="wait") {
    val shape = RoundedCornerShape(12.dp)
    Row(Modifier.fillMaxWidth().clip(shape).border(1.5.dp, colors.wn, shape).padding(horizontal=12.dp, vertical=10.dp), horizontalArrangement=Arrangement.spacedBy(10.dp)) {
      Ico(Ic.alert, 20.dp, colors.wn)
      Column {
        Tx(vm.tr(L.dontPayAgain),15.sp,700,colors.wn)
        Tx(vm.tr(L.dontPayBody),13.sp,500,colors.wn)
      }
    }
  }
}
