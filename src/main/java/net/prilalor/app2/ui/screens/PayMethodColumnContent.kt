/*
 * Builds the payment-method section of a pay screen inside a column: the method label, an optional
 * reason, the amount row and a row offering a different amount. The amount row picks its text by
 * priority. First comes the exact InstaPay figure when a response exists, then a positive current
 * amount, then a tappable prompt while idle, and otherwise a dash. Taps go back to the view model:
 * payOther from the prompt and payResetToPicks from the bottom row. Most state arrives as
 * parameters, but payReason and payFixed are read straight from vm.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.price
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Kv
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic
import org.json.JSONObject

@Composable
internal fun ColumnScope.PayMethodColumnContent(
    vm: Vm,
    payMethod: String,
    idle: Boolean,
    colors: SnColors,
    response: JSONObject?,
    exact: String,
    amountNow: Double
) {
    // An empty method shows a dash instead of a lookup in methodLabels.
    Kv(vm.tr(L.payMethod),
        if (payMethod.isEmpty()) "—" else vm.tr(methodLabels[payMethod]), height = 44.dp)
    // A blank reason shows no row at all rather than an empty value.
    if (vm.payReason.isNotEmpty())
        Kv(vm.tr(L.payFor), vm.payReason, height = 44.dp)
    // The amount row gets every input it needs, so it chooses its own text and this function only
    // lays it out.
    HRow(Modifier.fillMaxWidth().padding(vertical = 12.dp)) { PayRowContent(vm, idle, colors, payMethod, response, exact, amountNow) }
    // Offer a different amount once a payment is under way or the amount is fixed.
    if (!idle || vm.payFixed) {
        // The whole row takes the tap and calls payResetToPicks, not only the button-styled box.
        Row(Modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp)
            .tap { vm.payResetToPicks() }
            .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Ico(Ic.coins, size = 18.dp, tint = colors.act)
            Tx(vm.tr(T("Want to send a different amount?", "لو عاوز تحوّل مبلغ مختلف")),
                fontSize = 14.sp, weight = 700, color = colors.ink, modifier = Modifier.weight(1f))
            // This box has no tap handler of its own and relies on the enclosing row's handler.
            Box(Modifier.clip(RoundedCornerShape(12.dp)).background(colors.act).padding(horizontal = 14.dp, vertical = 7.dp)) {
                Tx(vm.tr(T("Tap here", "اضغط هنا")), fontSize = 14.sp, weight = 800, color = Color.White)
            }
        }
    }
}

/**
 * The amount row: the intent's amount once one exists (InstaPay with its exact piasters), else the
 * picked amount; with none picked yet, a tap asks for it.
 */
@Composable
internal fun RowScope.PayRowContent(
    vm: Vm, idle: Boolean, colors: SnColors, payMethod: String, response: JSONObject?, exact: String, amountNow: Double
) {
    Tx(vm.tr(L.amountToPay), fontSize = 14.sp, color = colors.mut, modifier = Modifier.weight(1f))
    // The arms are checked top to bottom. With a response, method "card" and amountNow 150.0, the
    // second arm shows price(150.0). With amountNow 0.0 and idle false, it shows a dash.
    when {
        // exact is shown as given, without going through price, so the caller decides its
        // formatting.
        response != null && payMethod == "instapay" -> Tx("$exact ${vm.tr(L.egp)}", fontSize = 22.sp, weight = 800, color = colors.act)
        amountNow > 0 -> Tx("${price(amountNow)} ${vm.tr(L.egp)}", fontSize = 22.sp, weight = 800, color = colors.act)
        // This arm is reached only when amountNow is zero or negative and no InstaPay response
        // applies.
        idle -> Tx(vm.tr(T("Write the amount", "اكتب المبلغ")), fontSize = 14.sp, weight = 800, color = colors.act,
            modifier = Modifier.tap { vm.payOther() }.padding(vertical = 6.dp))
        else -> Tx("—", fontSize = 18.sp, weight = 700)
    }
}
