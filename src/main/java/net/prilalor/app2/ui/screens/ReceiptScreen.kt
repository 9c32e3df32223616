/*
 * Renders a receipt for one invoice from the view model's invs list, chosen by vm.rcId.
 * ReceiptScreen looks the invoice up and hands it to RcBody. RcBody reads the invoice and the
 * current user record, then builds a list of label/value rows, a status tag and a plain-text share
 * payload. It lays these out as a card followed by share and back buttons. The rows are built once
 * and used twice, for the on-screen detail list and for the shared text, so both show the same
 * fields in the same order.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.L
import net.prilalor.app2.OPL
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.price
import net.prilalor.app2.money
import net.prilalor.app2.str
import net.prilalor.app2.num
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Deep
import net.prilalor.app2.ui.Kv
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.OnCard
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

import org.json.JSONObject

/**
 * Matches on the string form of each invoice's "id". When no invoice matches, or invs is empty,
 * the page shows only a back button instead of a receipt.
 */
@Composable
fun ReceiptScreen(vm: Vm) {
    // Find the invoice by its id
    val r = vm.invs.firstOrNull { str(it, "id") == vm.rcId }

    Page(vm) {
        if (r == null) {
            Btn(vm.tr(L.back), { vm.back() })
        } else {
            RcBody(vm, r)
        }
    }
}

/**
 * Draws the card for invoice r. Because m is vm.me, the username and name rows come from the user
 * record, not from the invoice.
 */
@Composable
private fun RcBody(vm: Vm, r: JSONObject) {
    val c = LocalC.current
    val f = vm.f
    val m = vm.me

    val op = str(r, "operation")
    // Any nonzero "undone" counts as cancelled, and credit means an "advance" whose "paid" is
    // exactly zero.
    val undone = num(r, "undone") != 0.0
    val credit = op == "advance" && num(r, "paid") == 0.0
    // Operations missing from OPL fall back to a generic label here, while the share text uses an
    // empty T instead.
    val opInfo = OPL[op]
    val opName = vm.tr(opInfo ?: T("Operation", "عملية"))

    // Detail rows; optional fields only when present
    val rows = mutableListOf<RcRow>()

    // The id, username and operation rows are always added; the others follow only when their
    // string is non-empty or their number is nonzero, so rows keeps a fixed order with gaps.
    rows.add(RcRow(vm.tr(T("Invoice no.", "رقم الفاتورة")), str(r, "id"), ltr = true))

    rows.add(RcRow(vm.tr(L.username), str(m, "username"), ltr = true))

    if (str(m, "name").isNotEmpty()) {
        rows.add(RcRow(vm.tr(T("Name", "الاسم")), str(m, "name")))
    }

    rows.add(RcRow(vm.tr(T("Operation", "العملية")), opName))

    if (str(r, "profile").isNotEmpty()) {
        rows.add(RcRow(vm.tr(T("Package", "الباقة")), str(r, "profile")))
    }

    if (str(r, "period_from").isNotEmpty()) {
        rows.add(RcRow(vm.tr(T("From", "من")), f.fdt(str(r, "period_from"))))
    }

    if (str(r, "period_to").isNotEmpty()) {
        rows.add(RcRow(vm.tr(T("Until", "لحد")), f.fdt(str(r, "period_to"))))
    }

    // Megabyte values pass through f.G for display, and a zero value hides the row entirely.
    if (num(r, "extra_mb") != 0.0) {
        rows.add(RcRow(vm.tr(T("Extra GB", "جيجات إضافية")), f.G(num(r, "extra_mb"))))
    }

    if (num(r, "adv_mb") != 0.0) {
        rows.add(RcRow(vm.tr(T("Advance GB", "جيجات السلفة")), f.G(num(r, "adv_mb"))))
    }

    // Status label and colour
    val (stl, stFg) = when {
        // Cancelled is checked first, so an undone advance with nothing paid shows Cancelled, not
        // Open.
        undone -> T("Cancelled", "اتلغت") to Color(0xFFB42318)
        credit -> T("Open", "مفتوحة") to Color(0xFF8A4B00)
        else -> T("Done", "تمت") to Color(0xFF0E7A4B)
    }

    // Generate the share payload string
    val shareTxt = buildList {
        add(vm.tr(L.brand))
        add(vm.tr(opInfo ?: T("", "")))
        // The share text formats the amount with price and the date with f.fdt, whereas the card
        // uses money and shows "created" unformatted.
        add(price(num(r, "amount")) + " " + vm.tr(L.egp))
        add(f.fdt(str(r, "created")))
        // Each row becomes "label: value", one per line after joinToString.
        rows.forEach { rowItem -> add("${rowItem.k}: ${rowItem.v}") }
    }.joinToString("\n")

    val shape = RoundedCornerShape(20.dp)

    OnCard {
        // Elevation is 1dp in dark theme and 6dp otherwise, and the shadow is applied before clip
        // and background so it falls outside the rounded card.
        Column(
            Modifier
                .fillMaxWidth()
                .shadow(
                    (if (c.dark) 1 else 6).dp,
                    shape,
                    ambientColor = Color(0x140B1533),
                    spotColor = Color(0x140B1533)
                )
                .clip(shape)
                .background(c.card)
        ) {
            // Header
            Deep(radius = 0.dp, padding = PaddingValues(20.dp, 18.dp)) {
                Row(
                    Modifier.fillMaxWidth(),
                    Arrangement.SpaceBetween,
                    Alignment.CenterVertically
                ) {
                    Tx(vm.tr(L.brand), 20.sp, 700, Color.White)
                    Tx(vm.tr(stl), 13.sp, 700, stFg)
                }
            }

            // Amount summary block
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Sm(opName)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both texts align by baseline, so the 38sp amount and the 16sp currency label
                    // sit on one text line.
                    Tx(
                        money(num(r, "amount")),
                        38.sp,
                        700,
                        c.ink,
                        Modifier.alignByBaseline(),
                        ltr = true,
                        lineHeight = 44.sp
                    )
                    Tx(
                        vm.tr(L.egp),
                        16.sp,
                        500,
                        c.mut,
                        Modifier.alignByBaseline()
                    )
                }
                Tx(str(r, "created"), 13.sp, 500, c.mut, ltr = true)
            }

            // Sawtooth line
            val lineColor = c.field
            Canvas(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 14.dp, end = 20.dp)
                    .height(2.dp)
            ) {
                // Draws filled triangles, each one step wide and half a step deep. Starting at
                // minus half a step and looping until x passes width plus step covers both edges.
                // For example, with a 90 px width and a 9 px step, x runs -4.5, 4.5 and so on up
                // to 94.5, giving 12 triangles.
                val step = 9.dp.toPx()
                val off = step / 2f
                var x = -off
                while (x < size.width + step) {
                    drawPath(
                        Path().apply {
                            moveTo(x, 0f)
                            lineTo(x + step / 2f, off)
                            lineTo(x + step, 0f)
                        },
                        lineColor
                    )
                    x += step
                }
            }

            // Detail rows
            Column(Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp)) {
                // Rows appear in the order built above, passing each row's ltr flag, which only
                // the id and username rows set.
                rows.forEach { rowItem ->
                    Kv(rowItem.k, rowItem.v, rowItem.ltr, 42.dp, true)
                }
            }

            // Footer
            Tx(
                vm.tr(L.rcFooter),
                12.sp,
                500,
                c.mut,
                Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 16.dp),
                TextAlign.Center
            )
        }
    }

    // Shares the text assembled before layout, so it matches the rows shown on the card.
    Btn(
        vm.tr(L.share),
        onClick = { vm.share(shareTxt) },
        filled = true,
        icon = Ic.share
    )

    // Back is offered in both branches of ReceiptScreen, so leaving this screen always goes
    // through vm.back.
    Btn(vm.tr(L.back), { vm.back() })
}
