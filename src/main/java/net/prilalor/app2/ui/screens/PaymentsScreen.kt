/*
 * Renders the payments page: a card with top-up and renew actions, then a paged, tappable list of
 * the view model's invoices narrowed to top-ups. Each record in vm.invs is paired with the kind
 * opKind derives from its "operation" field, and only "topup" pairs are kept. vm.txN caps how many
 * rows show, and the show-more button raises it by 15, so the list grows across recompositions.
 * Tapping a row stores its id in vm.rcId and routes to "receipt", while the action pills route to
 * "pay" and "renew" through vm.go.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.opKind
import net.prilalor.app2.str
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Deep
import net.prilalor.app2.ui.EmptyState
import net.prilalor.app2.ui.Fixed
import net.prilalor.app2.ui.H2
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Icon
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.PageTitle
import net.prilalor.app2.ui.SnIc
import net.prilalor.app2.ui.Tone
import net.prilalor.app2.ui.Txt
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic

// Ledger filter keys with their bilingual labels.
private val FIL = listOf(
    "all" to T("All", "الكل"),
    "renew" to T("Renewals", "التجديدات"),
    "quota" to T("Extra GB", "جيجات إضافية"),
    "topup" to T("Top-ups", "شحن رصيد"),
    "advance" to T("Advances", "السلف"),
    "refund" to T("Refunds", "مرتجعات"),
)

// SVG path data for each operation kind's icon.
internal val KIND_IC = mapOf(
    "renew" to Ic.renew,
    "advance" to Ic.loan,
    "quota" to Ic.plusc,
    "topup" to Ic.wallet,
    "refund" to Ic.info,
    "other" to Ic.rcpt,
)

/** Payments page: a hero card with the top-up / renew actions, then the user's top-ups. */
@Composable
fun PaymentsScreen(vm: Vm) {
    val c = LocalC.current
    val f = vm.f
    // Filtered again on every recomposition, and each record carries its derived kind so the row
    // code can pick an icon without calling opKind a second time.
    val allTx = vm.invs
        .map { it to opKind(it.str("operation")) }
        .filter { (_, k) -> k == "topup" }
    Page(vm, padding = PaddingValues(20.dp, 20.dp, 20.dp, 28.dp)) {
        PageTitle(vm.tr(L.payments))
        // One card holding the description and the two action pills.
        Deep(gap = 16.dp) {
            Txt(
                vm.tr(
                    T(
                        "Your card saves once. Renewals and top-ups after that take one tap — we never ask for the number again.",
                        "البطاقة بتنحفظ مرة واحدة. بعدها كل تجديد أو شحن رصيد دوسة واحدة وما بنسألك على الرقم تاني أبداً.",
                    ),
                ),
                color = Color.White, fontSize = 14.sp, lineHeight = 14.sp * 1.55f, align = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            // Equal-weight pills so neither label truncates.
            HRow {
                // The top-up pill uses a solid white fill with navy text, and the renew pill
                // beside it uses translucent white with white text; both are 48 dp tall.
                Btn(
                    vm.tr(L.topUp),
                    { vm.go("pay") },
                    modifier = Modifier.weight(1f),
                    background = Color.White,
                    textColor = Fixed.navyInk,
                    height = 48.dp,
                )
                Btn(
                    vm.tr(L.renewPkg),
                    { vm.go("renew") },
                    modifier = Modifier.weight(1f),
                    background = Color.White.copy(alpha = 0.14f),
                    textColor = Color.White,
                    height = 48.dp,
                )
            }
        }

        // Recent top-ups; an empty state shows when there are none.
        H2(vm.tr(T("Your top-ups", "الفلوس اللي شحنتها")))
        // When there are no top-ups, topShown is empty too, so this card takes the place of the
        // list rather than sitting beside it.
        if (allTx.isEmpty()) {
            Card(padding = PaddingValues(20.dp, 32.dp)) {
                EmptyState(
                    icon = SnIc.Card,
                    title = vm.tr(L.noOpsYet),
                    sub = vm.tr(L.txAppearHere),
                    ctaLabel = vm.tr(L.topUp),
                    onCta = { vm.go("pay") },
                )
            }
        }
        // take needs vm.txN to be zero or more, and a value above the list size returns every row,
        // so txN 30 on 20 top-ups shows all 20.
        val topShown = allTx.take(vm.txN)
        if (topShown.isNotEmpty()) {
            Card(padding = PaddingValues(vertical = 4.dp)) {
                // Because allTx holds only "topup" pairs, each row resolves to Ic.wallet here. The
                // "other" entry is the fallback for kinds missing from KIND_IC, and since it is
                // present in the map the !! cannot fail.
                topShown.forEachIndexed { i, (tx, kind) ->
                    val ic = KIND_IC[kind] ?: KIND_IC["other"]!!
                    // tap comes before padding, so the clickable area includes the padding, while
                    // background comes after it, so the stripe tints only the inset area. Odd
                    // indexes are tinted; for example, the second row (i = 1) uses c.chip.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier
                            .tap { vm.rcId = tx.str("id"); vm.go("receipt") }
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                            .background(if (i % 2 == 0) Color.Transparent else c.chip)
                            .fillMaxWidth(),
                    ) {
                        Box(
                            modifier = Modifier.size(36.dp).background(c.chip, RoundedCornerShape(12.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(ic, "", tint = c.mut, size = 16.dp)
                        }
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            // Shows the record's own "kind" string, not the kind derived from
                            // "operation".
                            Txt(tx.str("kind"), fontSize = 13.sp, bold = true)
                            Txt(f.date(tx.str("created_at")), tone = Tone.Muted, fontSize = 11.sp)
                        }
                        Column(
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            val cents = tx.opt("amount_cents")
                            // Missing amounts render "—" rather than a zero amount
                            Txt(
                                if (cents == null) "—" else f.cents(cents),
                                fontSize = 13.sp, bold = true, mono = true, tone = Tone.Ink,
                            )
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // Only the exact status "completed" counts as done. Any other
                                // value, including a missing one, shows the amber Pending state.
                                val ok = tx.str("status") == "completed"
                                Icon(
                                    if (ok) SnIc.Check else SnIc.Clock, "",
                                    tint = if (ok) c.ok else c.wn, size = 9.dp,
                                )
                                Txt(
                                    vm.tr(if (ok) T("Completed", "مكتمل") else T("Pending", "قيد الانتظار")),
                                    tone = if (ok) Tone.Green else Tone.Amber, fontSize = 10.sp, bold = true,
                                )
                            }
                        }
                    }
                }
            }
        }
        // The button shows while more top-ups exist than are displayed. With txN at 15 and 20
        // top-ups it appears, and one tap makes txN 30. Since 20 is not above 30, the button then
        // disappears.
        if (allTx.size > vm.txN) Btn(
            vm.tr(L.showMore), { vm.txN += 15 }, ghost = true,
            height = 46.dp, fontSize = 15.sp,
        )
    }
}
