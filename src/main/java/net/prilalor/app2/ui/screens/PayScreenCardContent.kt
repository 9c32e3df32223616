/*
 * Builds the payment card body as three numbered steps inside a column: choosing which phone the
 * transfer comes from, showing the amount with the wallet number and dialing options, and
 * confirming the transfer. On every composition, the saved "from" value in the JSON is compared
 * with the account's own mobile number in western digits, with any leading "+2" removed. That one
 * flag picks which of the two sender tiles is highlighted and what text they show. Taps on the
 * tiles and on the confirm button go to action objects built around the shared Vm. vm.payWatch
 * decides whether the confirm button or a waiting note is shown.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.westDigits
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Divider
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic
import org.json.JSONObject

/**
 * The body of the payment card: step 1 picks the phone the transfer comes
 * from, step 2 shows the wallet number and code, step 3 confirms the transfer.
 */
internal class PayScreenCardContent(
    private val json: JSONObject,
    private val vm: Vm,
    private val colors: SnColors,
    private val whole: String,
    private val wallet: String,
    private val code: String,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val from = str(json, "from")
        val mine = str(vm.me, "mobile").trim()
        // removePrefix strips "+2" only when it is there. A number without that prefix is kept
        // whole and then compared with from as is.
        val myWest = westDigits(mine).removePrefix("+2")
        // A saved sender number that differs from the account's own number means another phone.
        val difDevice = from.length > 0 && from != myWest
        Step(1) { WhichNumberTitle(vm)() }
        // IntrinsicSize.Min, together with fillMaxHeight on both children, makes the two tiles as
        // tall as the taller one even when one tile wraps its text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The same shape is used for clip and border so that the outline follows the clipped
            // corners.
            val shape = RoundedCornerShape(16.dp)
            // This tile is highlighted whenever difDevice is false. That includes the case where
            // no sender number is saved at all.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(shape)
                    .background(if (!difDevice) colors.soft else colors.card)
                    .border(2.dp, if (!difDevice) colors.act else colors.line, shape)
                    .tap(onClick = FromMineAction(vm))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                HRow(
                    gap = 6.dp,
                    content = {
                        with(FromMineOptionContent(difDevice, colors, vm)) { invoke() }
                    },
                )
                // Shows the account's own number. If that is empty it falls back to the saved
                // sender, and if both are empty it shows a dash.
                Tx(
                    text = if (myWest.length == 0) (if (from.length == 0) "—" else from) else myWest,
                    fontSize = 17.sp,
                    weight = 800,
                    color = colors.act,
                    autoSize = true,
                )
            }
            // When this tile is not selected, its border uses colors.wn rather than colors.line.
            // This keeps the other-phone option visibly marked even while it is inactive.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(shape)
                    .background(if (difDevice) colors.soft else colors.card)
                    .border(2.dp, if (difDevice) colors.act else colors.wn, shape)
                    .tap(onClick = AskFromAction(vm))
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                HRow(
                    gap = 6.dp,
                    content = {
                        with(FromAnotherOptionContent(difDevice, colors, vm)) { invoke() }
                    },
                )
                // The saved number is shown only when it differs from the account's own number.
                // Otherwise the tile shows a prompt asking the user to write the number.
                if (difDevice) {
                    Tx(
                        text = from,
                        fontSize = 17.sp,
                        weight = 800,
                        color = colors.act,
                        autoSize = true,
                    )
                } else {
                    Tx(
                        text = vm.tr(
                            T(
                                "Write it",
                                "اكتبه",
                            )
                        ),
                        fontSize = 16.sp,
                        weight = 800,
                        color = colors.wn,
                    )
                }
            }
        }
        Sm(
            text = vm.tr(
                T(
                    "Sending from another phone? Write its number FIRST — that's how your balance comes by itself.",
                    "هتحوّل من موبايل تاني؟ اكتب رقمه الأول — كده الرصيد بينزل لوحده.",
                )
            ),
            color = colors.wn,
            weight = 700,
        )
        Divider()
        // whole is handed to the summary text as it is. This card does not format or check it.
        Step(2) { SendSummaryText(vm, whole)() }
        HRow(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(colors.soft)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            content = {
                WalletRowContent(wallet, colors, vm)
            },
        )
        Sm(
            text = vm.tr(
                T(
                    "The number changes every day (10 AM and 6 PM) — always take it from here.",
                    "الرقم بيتغيّر كل يوم (10 الصبح و6 المغرب) — خده من هنا كل مرة.",
                )
            ),
        )
        // The three Boxed sections differ only in the spacing value passed in, with 6.dp for the
        // hints and 8.dp for the two dialing blocks.
        Boxed(6.dp) {
            WalletHints(vm)
        }
        Boxed(8.dp) {
            UssdOptions(vm, code)
        }
        Boxed(8.dp) {
            EtisalatOptions(vm)
        }
        Divider()
        Step(3) { PayScreenStepThreeBody(vm)() }
        // While vm.payWatch is true, the confirm button is replaced by a waiting note, so this
        // card offers no second press until the flag turns false again.
        if (!vm.payWatch) {
            Btn(
                text = vm.tr(
                    T(
                        "I transferred — add the money to my account",
                        "حوّلت خلاص — ضيف الفلوس لحسابي",
                    )
                ),
                onClick = PayWatchAction(vm),
                icon = Ic.check,
            )
        } else {
            Sm(
                text = vm.tr(
                    T(
                        "We're looking for it — it usually arrives within a minute, sometimes up to 5.",
                        "بندوّر عليه — عادةً بيوصل في أقل من دقيقة، وأحيانًا لحد 5 دقايق.",
                    )
                ),
                color = colors.act,
                weight = 700,
            )
        }
    }
}

/** Step 3 of the wallet card: the button under it tells us the transfer is sent. */
internal class PayScreenStepThreeBody(private val vm: Vm) {
    @Composable
    operator fun invoke() {
        Tx(vm.tr(T("After you transfer, press the button below", "بعد ما تحوّل، دوس على الزرار اللي تحت")), weight = 700)
    }
}
