/*
 * Renders the renewal screen entirely from values read off vm, and sends every tap back to a vm
 * method, so the screen keeps no state of its own. An account summary card always comes first.
 * After it comes one of two branches. If the status is not "disabled" and renewal is allowed, it
 * shows the selected package, the balance and any shortfall, a renew or pay button, and the other
 * offers grouped by GRP. Otherwise it shows a status note with extra-data, top-up and
 * switch-package buttons.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil
import net.prilalor.app2.GRP
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.price
import net.prilalor.app2.str
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Deep
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.OnCard
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.goldInk
import net.prilalor.app2.ui.KVLine
import net.prilalor.app2.ui.Ic

/** Renewal screen: the account summary, then either the renew flow with the
 *  other package offers, or a status note with top-up actions. */
@Composable
fun RenewScreen(vm: Vm) {
    val c = LocalC.current
    val me = vm.me
    val st = vm.st
    val bal = vm.bal
    val rsel = vm.rsel
    val canRenew = vm.canRenew
    // The balance covers the package when it is at least the price; equal amounts count as enough,
    // so no Remaining row or pay label appears.
    val enough = bal >= rsel.price
    // Rounded up to a whole amount, e.g. price 150 and balance 37.5 give 112.5, shown as 113. It
    // goes negative when the balance exceeds the price, but it is only displayed when enough is
    // false.
    val need = ceil(rsel.price - bal)
    Page(vm) {
        Card(padding = PaddingValues(16.dp)) {
            // A null account shows an em dash instead of the package name.
            KVLine(vm.tr(L.package_), me?.let { str(it, "package") } ?: "\u2014",
                divider = false)
            KVLine(vm.tr(L.expiresAt), vm.expiry, divider = false)
            KVLine(vm.tr(L.balance), price(vm.bal), bold = true)
            KVLine(
                vm.tr(T("Served by", "بخدمها")),
                vm.pair.ifBlank { "\u2014" },
                divider = false
            )
        }
        // A "disabled" status always takes the else branch, even when canRenew is true.
        if (st != "disabled" && canRenew) {
            // Hero panel for the selected package.
            Deep(
                radius = 20.dp,
                padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
                gap = 4.dp,
            ) {
                Text(rsel.name.uppercase(), color = Color.White, fontSize = 19.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = 1.8.sp)
                // The GB amount is truncated, not rounded, e.g. 2.9 shows as "2 GB".
                Text("${rsel.gb.toLong()} GB", color = Color.White, fontSize = 34.sp,
                    fontWeight = FontWeight.ExtraBold)
                Text(vm.tr(L.nicePrice), color = Color.White.copy(alpha = 0.75f), fontSize = 13.sp)
                Text(price(rsel.price), color = goldInk(LocalC.current.dark), fontSize = 20.sp,
                    fontWeight = FontWeight.Bold)
            }

            Card(gap = 8.dp) {
                KVLine(vm.tr(L.package_), rsel.name, divider = false)
                KVLine(vm.tr(L.balance), price(bal), bold = true, divider = false)
                // The shortfall row appears only when the balance is below the price, which is the
                // only case where need is positive.
                if (!enough) {
                    KVLine(vm.tr(T("Remaining", "الباقي")), price(need), bold = true, divider = false)
                }
            }

            // Warns not to pay twice while a payment is pending.
            if (vm.payStage == "wait") {
                NoteBox(
                    vm.tr(L.dontPayAgain),
                    vm.tr(L.payOpenNote),
                    c.wnbg, c.wn,
                )
            }
            // Renews from the balance when it covers the package, else offers
            // to pay the missing amount.
            val renewLabel = when {
                enough -> vm.tr(T("Renew from my balance", "جدّد من رصيدك"))
                vm.canPay -> {
                    val amt = price(need)
                    // The amount is interpolated into the sentence, so both languages are chosen
                    // by vm.ar here rather than passed through vm.tr.
                    if (vm.ar) "ادفع $amt جنيه" else "Pay $amt EGP"
                }
                else -> vm.tr(T("Not enough balance \u2014 call support", "رصيدك مش كفاية \u2014 كلّم الدعم"))
            }
            // The button calls onRenew whichever label it shows, so vm decides between renewing
            // and paying. It is disabled while rnBusy is true.
            Btn(renewLabel, { vm.onRenew() }, enabled = !vm.rnBusy)
            // The open-amount payment button appears only with a shortfall and when paying is
            // allowed, matching the pay label above.
            if (!enough && vm.canPay) {
                Btn(vm.tr(T("Pay another amount", "ادفع مبلغ تاني")), { vm.onPayAnother() },
                    outline = true)
            }
            if (!enough) {
                Sm(
                    vm.tr(T("When the money arrives, your package renews by itself.",
                        "أول ما الفلوس توصل، باقتك بتتجدد لوحدها.")),
                    modifier = Modifier.fillMaxWidth(),
                    align = TextAlign.Center
                )
            }
            HRow(modifier = Modifier.padding(top = 6.dp)) {
                Sm(vm.tr(L.nextCycle))
            }
            // Other offers per group, without the account's own package.
            val ownName = vm.ownName
            // The GRP index is compared with vm.grpOf for each offer, so a group whose offers are
            // all filtered out gets no heading at all. The account's own package is skipped by
            // comparing its "name" field with ownName.
            GRP.forEachIndexed { gi, t ->
                val list = vm.offers.filter { vm.grpOf(it) == gi && str(it, "name") != ownName }
                if (list.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Tx(vm.tr(t), 14.sp, 700, goldInk(LocalC.current.dark))
                        list.forEach { p ->
                            val shape = RoundedCornerShape(14.dp)
                            OnCard {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(shape)
                                        .background(c.soft)
                                        .padding(16.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    // Each offer shows its GB truncated to a whole number, then
                                    // its formatted price and the localized currency label.
                                    Tx("${p.optDouble("gb").toLong()} GB • ${price(p.optDouble("price"))} ${vm.tr(L.egp)}",
                                        15.sp, 800, c.act)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Status note for a stopped account or a still-running package.
            val sus = st == "disabled"
            // A stopped account uses the error colours; a still-running package uses the soft
            // background with the accent colour.
            val nbg = if (sus) c.erbg else c.soft
            val nfg = if (sus) c.er else c.act
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(nbg)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Ico(Ic.info, size = 22.dp, tint = nfg)
                Column(verticalArrangement = Arrangement.Top) {
                    Tx(
                        vm.tr(if (sus) T("Your account is stopped", "حسابك موقوف")
                              else T("Your package is still running", "باقتك لسه شغالة")),
                        15.sp, 700, nfg
                    )
                    // The running-package message embeds vm.expiry, so it is built per language
                    // with vm.ar instead of a T pair.
                    Tx(
                        if (sus) vm.tr(T("Call support.", "كلّم الدعم."))
                        else if (vm.ar) "باقتك لسه شغالة لحد ${vm.expiry} — اشحن رصيدك وهتتجدد لوحدها أول ما تخلص."
                        else "Your package runs until ${vm.expiry} — top up your balance and it renews by itself when it ends.",
                        13.sp, 500, nfg
                    )
                }
            }

            // The extra-data purchase is offered only to accounts that are not stopped and only
            // when canGB allows it.
            if (!sus && vm.canGB) {
                Btn(vm.tr(L.buyExtra),
                    { vm.onBuyExtra() },
                    icon = Ic.plusc)
            }
            // Top-up opens the payment flow through openPay, and follows the same rule: not
            // stopped and canPay true.
            if (!sus && vm.canPay) {
                Btn(vm.tr(L.topUp),
                    { vm.openPay() },
                    outline = true,
                    icon = Ic.wallet)
            }
            // Switching package is offered in every case of this branch, including a stopped
            // account.
            Btn(vm.tr(L.switchPkg),
                { vm.onSwitchPkg() },
                outline = true,
                icon = Ic.renew)
        }
    }
}
