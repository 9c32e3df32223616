/*
 * Renders the payment screen from the view model's pay stage (idle, creating, wait, expired,
 * notyet) and, once one exists, the payment intent JSON that supplies the method, amount, wallet
 * numbers and USSD code. PayScreen derives its display values from that intent and falls back to
 * the view model's own picked method and amount. It then lays out the method picker, a shortfall
 * warning, instructions for the chosen method, a status card and the action buttons. Every action
 * goes back through Vm, which changes the stage and recomposes the screen. The private composables
 * below supply the numbered steps, bordered boxes, dashed outlines and the InstaPay instructions.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.num
import net.prilalor.app2.obj
import net.prilalor.app2.price
import net.prilalor.app2.str
import net.prilalor.app2.strs
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Cp
import net.prilalor.app2.ui.Divider
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.H2
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.Ic
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.OnCard
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.SnColors
import net.prilalor.app2.ui.StepNum
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap

import kotlin.math.roundToLong

import org.json.JSONObject

/**
 * English and Arabic display names by method id; the main pay button looks up the chosen method
 * here to build its label.
 */
internal val methodLabels = mapOf(
    "instapay" to T("InstaPay", "إنستاباي"),
    "wallet" to T("Vodafone / Etisalat Cash", "فودافون / اتصالات كاش"),
)

@Composable
fun PayScreen(vm: Vm) {
    val c = LocalC.current
    val methods = vm.payMethods()
    val intent = vm.intent
    val stage = vm.payStage

    // The intent's values take priority over the view model's picks, so once a payment is created,
    // the method and amount shown come from it.
    val method = intent?.str("method") ?: vm.payMethod
    val amt = intent?.num("amount") ?: vm.payAmt.toDouble()
    // exact keeps piasters with a dot separator whatever the device locale, and whole rounds to
    // the nearest pound. For an amount of 150.5, exact is "150.50" and whole is "151". Both are
    // empty before an intent exists.
    val exact = if (intent != null) "%.2f".format(Locale.US, intent.num("amount")) else ""
    val whole = if (intent != null) intent.num("amount").roundToLong().toString() else ""

    val ussd = intent.obj("ussd").str("vf")
    val wallets = intent.strs("wallets")
    val wallet0 = wallets.firstOrNull() ?: ""
    // shaky covers the stages before a payment exists, when the method can still be changed; fresh
    // covers the stages after one was created, which may show the status card.
    val shaky = stage == "idle" || stage == "creating"
    val fresh = stage == "wait" || stage == "expired" || stage == "notyet"
    // Instructions appear only while waiting and are chosen by the intent's method, not the view
    // model's current pick.
    val isVF = intent != null && intent.str("method") == "wallet" && stage == "wait"
    val isIP = intent != null && intent.str("method") == "instapay" && stage == "wait"
    Page(vm) {
        // With no methods offered, only the empty card is drawn, and return@Page skips the rest of
        // the screen.
        if (!methods.any()) {
            Card(padding = PaddingValues(horizontal = 20.dp, vertical = 24.dp), gap = 10.dp) {
                EmptyPayCard(vm, c)
            }
            return@Page
        }
        Card(padding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
            PayMethodColumnContent(vm, method, shaky, c, intent, exact, amt)
        }
        if (shaky) {
            H2(vm.tr(L.payHow))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // One equal-width card per method. The active one gets a thicker accent border and
                // a filled icon circle, and tapping a card selects that method in the view model.
                methods.forEach { m ->
                    val active = vm.payMethod == m
                    val shape = RoundedCornerShape(18.dp)
                    OnCard {
                        Column(
                            Modifier.weight(1f).clip(shape)
                                .border(if (active) 2.dp else 1.dp, if (active) c.act else c.line, shape)
                                .tap { vm.selectPayMethod(m) }.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
                        ) {
                            Box(
                                Modifier.size(38.dp).clip(CircleShape).background(if (active) c.act else c.chip),
                                contentAlignment = Alignment.Center
                            ) {
                                Ico(if (m == "instapay") "M12 2v4m8 6h-4m6 3l-3-3h-6l-3 3M4 12H8m3 8l3-3h6l3 3M4 18V6a2 2 0 012-2h12a2 2 0 012 2v12a2 2 0 01-2 2H6a2 2 0 01-2-2z" else "M5 4h14a1 1 0 011 1v14a1 1 0 01-1 1H5a1 1 0 01-1-1V5a1 1 0 011-1zm0 3h14M8 11h8M8 15h8", size = 19.dp, tint = if (active) c.onaccent else c.act)
                            }
                            Tx(if (m == "instapay") "InstaPay" else "Vodafone / Etisalat Cash", fontSize = 13.sp, weight = 700, color = c.ink, lineHeight = 17.sp)
                            Tx(if (m == "instapay") vm.tr(L.payInstaSub) else vm.tr(L.payWalletSub), fontSize = 12.sp, color = c.mut, lineHeight = 16.sp)
                        }
                    }
                }
                // Keeps a single method card at half width
                if (methods.size == 1) Box(Modifier.weight(1f))
            }
            // A picked amount that isn't fixed can still be changed here.
            if (!vm.payFixed && vm.payAmt > 0) OtherBox(vm)
        }
        // Warns when the amount paid won't cover the package renewal
        if (vm.payNeed > 0 && vm.payAmt > 0 && vm.payAmt < vm.payNeed && (stage == "idle" || stage == "wait")) {
            // Example: payNeed 200 with payAmt 150 in stage idle shows this warning; payAmt 200,
            // or stage expired, hides it.
            val shape = RoundedCornerShape(14.dp)
            Row(Modifier.fillMaxWidth().clip(shape).background(c.wnbg).border(1.5.dp, c.wn, shape).padding(horizontal = 12.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Ico(Ic.alert, size = 20.dp, tint = c.wn)
                Tx(if (vm.ar) "المبلغ ده أقل من المطلوب (${price(vm.payNeed)} جنيه) — الباقة مش هتتجدد كده لأن رصيدك مش هيكمل. تقدر تعمل بيه جيجات إضافية، أو تكمّل الباقي بعدها وتتجدد." else "This is less than needed (${price(vm.payNeed)} EGP) — your package won't renew, your balance won't cover it. You can buy extra GB with it, or pay the rest later to renew.", fontSize = 13.sp, weight = 600, color = c.wn)
            }
        }
        if (isVF) {
            Card(gap = 12.dp) {
                // with makes the object built by PayScreenCardContent the receiver and calls its
                // invoke, which draws the wallet instructions inside this card.
                with(PayScreenCardContent(intent, vm, c, whole, wallet0, ussd)) { invoke() }
            }
        }
        if (isIP) {
            Card(gap = 12.dp) {
                InstapayDetails(vm, c, intent, exact = exact)
            }
        }
        // Status label, (background, foreground) colors and optional explanation
        val status = when (stage) {
            "idle" -> Triple(T("Not paid yet", "لسه مادفعتش"), c.chip to c.ink, null)
            "wait" -> Triple(T("Waiting for your transfer", "مستنيين تحويلك"), c.soft to c.act, T("You don't need to send a screenshot or a reference — the balance comes by itself.", "مش محتاج تبعت صورة ولا رقم عملية — الرصيد بينزل لوحده."))
            "creating" -> Triple(T("Preparing…", "لحظة…"), c.soft to c.act, null)
            "expired" -> Triple(T("Time is up", "الوقت خلص"), c.erbg to c.er, T("Time is up. If you already transferred, it will be added after review — or press pay again.", "الوقت خلص. لو حوّلت هتوصل وتتضاف بعد المراجعة، أو دوس «ادفع» تاني."))
            "notyet" -> Triple(T("Not here yet", "لسه التحويل موصلش"), c.wnbg to c.wn, T("If you already transferred, it can take a few minutes — press «Look again». If you didn't transfer, you can pay again. A transfer that arrives later is still added to your balance by itself.", "لو حوّلت فعلًا ممكن ياخد دقايق — دوس «دوّر على التحويل تاني». ولو ماحوّلتش تقدر تدفع من جديد. ولو التحويل وصل بعدين هيتضاف لرصيدك لوحده برضو."))
            else -> Triple(T("", ""), Color.Transparent to Color.Transparent, null)
        }
        // Any stage outside the listed ones falls to an empty label with transparent colors.
        val (statusBg, statusFg) = status.second
        // Offered only while waiting, and never for wallet payments. Setting payWatch hides this
        // button and, since the stage is fresh, opens the status card. The error is cleared before
        // verifyPayment so an old message does not sit beside the new check.
        if (stage == "wait" && !vm.payWatch && !isVF) {
            Btn(
                vm.tr(T("I transferred — add the money to my account", "حوّلت خلاص — ضيف الفلوس لحسابي")),
                onClick = {
                    vm.payErr = ""
                    vm.payWatch = true
                    vm.verifyPayment()
                },
                icon = Ic.check,
            )
        }
        // During wait, the status card appears only after the user has reported the transfer;
        // after expiry or a failed check, it always appears.
        if (fresh && (vm.payWatch || stage != "wait")) {
            Card(gap = 14.dp) {
                PayScreenColumnContent(intent, stage, status, statusBg, c, vm, statusFg)
            }
        }
        ErrBox(vm.payErr)
        // notyet offers a second check (the same steps as the transfer button) and a fresh payment
        // through pay().
        if (stage == "notyet") {
            Btn(
                vm.tr(L.lookAgain),
                onClick = {
                    vm.payErr = ""
                    vm.payWatch = true
                    vm.verifyPayment()
                },
                icon = Ic.renew,
            )
            Btn(vm.tr(L.payFresh), onClick = { vm.pay() }, secondary = true)
        } else {
            // Stage is checked before method, so a picked method names the button only outside
            // wait, expired and creating.
            val lbl = when {
                stage == "wait" -> vm.tr(L.backHome)
                stage == "expired" -> vm.tr(T("Pay again", "ادفع تاني"))
                stage == "creating" -> vm.tr(T("One moment…", "لحظة…"))
                method.isNotEmpty() -> if (vm.ar) "ادفع بـ" + vm.tr(methodLabels[method]) else "Pay with ${vm.tr(methodLabels[method])}"
                else -> vm.tr(T("Choose how to pay", "اختار هتدفع إزاي"))
            }
            // The button is disabled while creating, and in idle until a method is picked. In
            // wait, it resets to go home instead of paying.
            val loading = stage == "creating" || (stage == "idle" && vm.payMethod.isEmpty())
            Btn(lbl, onClick = {
                if (stage == "wait") { vm.reset() } else vm.pay()
            }, enabled = !loading)
        }
        // After expiry, a text link below the button calls payAgain.
        if (stage == "expired") {
            Box(
                Modifier.fillMaxWidth().heightIn(min = 44.dp).tap { vm.payAgain() },
                contentAlignment = Alignment.Center
            ) {
                Tx(vm.tr(L.needHelp), fontSize = 14.sp, weight = 600, color = LocalC.current.act, align = TextAlign.Center)
            }
        }
    }
}

@Composable
internal fun Step(n: Int, content: @Composable () -> Unit) {
    // Number badge on the start side, with the content filling the rest of the row and shifted 3dp
    // down.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        StepNum(n)
        Box(Modifier.weight(1f).padding(top = 3.dp)) { content() }
    }
}

/**
 * Full-width column with a thin rounded border that spaces its children by gap.
 */
@Composable
internal fun Boxed(gap: Dp, content: @Composable ColumnScope.() -> Unit) {
    val c = LocalC.current
    val shape = RoundedCornerShape(14.dp)
    Column(
        Modifier.fillMaxWidth().clip(shape).border(1.dp, c.line, shape).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.Start,
    ) { content() }
}

/**
 * Shows a code large and centered on a chip background, rendered with ltr = true.
 */
@Composable
internal fun Ussd(code: String) {
    val c = LocalC.current
    val shape = RoundedCornerShape(12.dp)
    Box(
        Modifier.fillMaxWidth().clip(shape).background(c.chip).padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Tx(code, fontSize = 18.sp, weight = 700, color = c.ink, align = TextAlign.Center, ltr = true)
    }
}

/**
 * Single-line chip whose border and text share one color, filled with bg; tapping it runs onClick.
 */
@Composable
private fun OutlineChip(text: String, color: Color, bg: Color, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Box(
        Modifier.clip(shape).background(bg).border(1.5.dp, color, shape).tap(onClick).padding(horizontal = 10.dp, vertical = 5.dp)
    ) { Tx(text, fontSize = 13.sp, weight = 700, color = color, maxLines = 1) }
}

// Draws a dashed rounded border inset by half the stroke width
private fun Modifier.dashed(color: Color, corner: Dp): Modifier = this.drawBehind {
    // A stroke is centered on its path, so moving the rect in by half the stroke and shrinking it
    // by the full stroke keeps the line inside the bounds. For example, a 100px-wide box with a
    // 3px stroke gets a 97px-wide rect starting at x 1.5. Dashes are 6dp on and 4dp off.
    val strokePx = 1.5.dp.toPx()
    val inset = strokePx / 2
    drawRoundRect(
        color = color,
        topLeft = Offset(inset, inset),
        size = Size(size.width - strokePx, size.height - strokePx),
        cornerRadius = CornerRadius(corner.toPx()),
        style = Stroke(
            width = strokePx,
            pathEffect = PathEffect.dashPathEffect(
                floatArrayOf(6.dp.toPx(), 4.dp.toPx())
            ),
        ),
    )
}

/**
 * Tappable prompt with a soft fill and a dashed accent outline; the outline is drawn after the
 * fill and before the text.
 */
@Composable
private fun DashedBox(vm: Vm, onClick: () -> Unit) {
    val c = LocalC.current
    val shape = RoundedCornerShape(12.dp)
    Box(
        Modifier.fillMaxWidth().clip(shape).background(c.soft)
            .dashed(c.act, 12.dp).tap(onClick).padding(horizontal = 12.dp, vertical = 9.dp)
    ) {
        Tx(vm.tr(L.otherAmountShort) + " " + vm.tr(L.tapHere), fontSize = 14.sp, weight = 700, color = c.act)
    }
}

/**
 * Same dashed look as DashedBox but with two lines of text; tapping anywhere on it calls payOther.
 */
@Composable
private fun OtherBox(vm: Vm) {
    val c = LocalC.current
    val shape = RoundedCornerShape(12.dp)
    Column(
        Modifier.fillMaxWidth().clip(shape).background(c.soft)
            .dashed(c.act, 12.dp).tap { vm.payOther() }.padding(horizontal = 12.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start,
    ) {
        Tx(vm.tr(L.otherBox), fontSize = 14.sp, weight = 700, color = c.act)
        Tx(vm.tr(L.otherBox2), fontSize = 13.sp, weight = 500, color = c.ink)
    }
}

/** Shown instead of the pay flow when the portal offers no payment method. */
@Composable
private fun EmptyPayCard(vm: Vm, c: SnColors) {
    Ico(Ic.wallet, size = 30.dp, tint = c.wn)
    Tx(vm.tr(L.payOff), fontSize = 15.sp, weight = 700, color = c.ink)
    // Sends the user to the support route.
    Btn(vm.tr(L.callSupport), onClick = { vm.go("support") }, secondary = true)
}

/** InstaPay: the exact amount, piasters included, to copy; then open InstaPay (or send to our address). */
@Composable
private fun InstapayDetails(vm: Vm, c: SnColors, intent: JSONObject, exact: String) {
    // to is the InstaPay address from the intent; its row is skipped when it is empty.
    val ctx = LocalContext.current
    val to = intent.str("instapay")
    // PayScreenCopyAmount(vm) returns a composable that is called at once inside the step.
    Step(1) { PayScreenCopyAmount(vm)() }
    HRow(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.soft).padding(horizontal = 14.dp, vertical = 10.dp)) {
        Tx(exact, fontSize = 26.sp, weight = 700, color = c.act, modifier = Modifier.weight(1f), mono = true, ltr = true)
        // Copies exact, so what gets pasted is the dot-separated amount with two decimals.
        Cp(Ic.copy, vm.tr(L.copy)) { vm.copy(exact) }
    }
    Divider()
    Step(2) { Tx(vm.tr(L.ip2), weight = 700) }
    // getLaunchIntentForPackage returns null when the app isn't installed; let then yields null
    // and the elvis shows the message. When an intent is found, the app starts and let returns
    // Unit, so the message is skipped.
    Btn(vm.tr(L.openIP), onClick = {
        ctx.packageManager.getLaunchIntentForPackage(INSTAPAY_APP)?.let { ctx.startActivity(it) }
            ?: vm.say(T("InstaPay isn't on this phone — send from your bank's app", "إنستاباي مش على الموبايل ده — حوّل من أبلكيشن البنك"))
    }, secondary = true)
    if (to.isNotEmpty()) HRow {
        Sm(vm.tr(L.orTo))
        Tx(to, fontSize = 15.sp, weight = 700, modifier = Modifier.weight(1f), mono = true, ltr = true)
        Cp(Ic.copy, vm.tr(L.copy)) { vm.copy(to) }
    }
    Sm(vm.tr(L.ip3), color = c.act, weight = 700)
}

/** The InstaPay app's package name (Android). */
private const val INSTAPAY_APP = "com.egyptianbanks.instapay"
