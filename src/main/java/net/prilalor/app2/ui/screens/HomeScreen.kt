/*
 * Builds the home dashboard from the view model: HomeScreen reads account, quota and status fields
 * once per composition and derives from them usage ratios, a status chip, an optional alert and
 * two rows of shortcut tiles. It then lays these out inside Page, with card colours provided to
 * everything below. The private helpers supply the styled pieces: Word and RT render single-line
 * Cairo text, HeadBtn and gloss build the notification button, Tile and InfoBox draw tappable
 * cards, and Gauge draws the animated remaining-quota arc. Every tap ends in vm.go with a
 * destination string. Most labels are T pairs of English and Arabic text passed through vm.tr.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.LocalTime

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.gbv
import net.prilalor.app2.num
import net.prilalor.app2.str
import net.prilalor.app2.ui.Duo
import net.prilalor.app2.ui.DuoIco
import net.prilalor.app2.ui.Fixed
import net.prilalor.app2.ui.Ic
import net.prilalor.app2.ui.Ico
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Ref
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Cairo as cairo
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.LocalCardC as localCardC
import net.prilalor.app2.ui.tap

// HomeScreen.kt — الشاشة الرئيسية

@Composable
fun HomeScreen(vm: Vm) {
  // تنبيه الصفحة الرئيسية: نصٌّ + وجهةٌ عند الضغط
  class HA(val label: String, val go: () -> Unit)

  // The view-model fields are copied into locals once per composition, so every derived value
  // below is computed from the same snapshot.
  val me = vm.me; val ar = vm.ar; val f = vm.f; val q = vm.q; val used = vm.used; val left = vm.left; val st = vm.st
  // The first name is the first whitespace-separated token, so "  Ali Hassan " gives "Ali". An
  // empty or all-blank name falls back to the username.
  val name = me.str("name").ifEmpty { me.str("username") }
  val first = name.trim().split(Regex("\\s+")).firstOrNull { it.isNotEmpty() } ?: me.str("username")
  // The hour is read at composition time, so the greeting only switches at noon when the screen
  // recomposes. Hours 0–11 count as morning and 12–23 as evening.
  val greet = vm.tr(if (LocalTime.now().hour < 12) T("Good morning ☀️", "صباح الخير ☀️") else T("Good evening 🌙", "مساء الخير 🌙"))
  // The q > 0 guard avoids dividing by zero for open packages, where usage stays 0.0. Usage can
  // exceed 1.0 when used passes q.
  val usage = if (q > 0) used / q else 0.0
  val days = me.num("days")
  // This is reused below for both the cycle ratio and the days-left text, so a null here makes the
  // first null and the second "—".
  val leftMin = vm.leftMin
  // الوقتُ المنقضي من الدورة ∈[0,1]
  val lp: Double? = if (days > 0 && leftMin != null && leftMin > 0.0)
    (1.0 - leftMin / (days * 1440.0)).coerceIn(0.0, 1.0) else null
  // شريحة الحالة: (النبرة، النص)
  val (chipTone, chipLabel) = when {
    // The first matching branch wins, so a stopped account hides every quota warning. Example:
    // days=30, leftMin=14400 gives lp = 1 − 14400/43200 ≈ 0.667. With q=100 and used=80, usage is
    // 0.8, which clears the 0.9 branch, and 0.8 − 0.667 = 0.133 > 0.1, so the chip reads "Using
    // faster than usual".
    st == "disabled" -> "err" to vm.tr(T("Account stopped", "الحساب موقوف"))
    st == "expired"  -> "err" to vm.tr(T("Package ended", "الباقة خلصت"))
    st == "quota" || (q > 0 && usage >= 1.0) -> "err" to vm.tr(T("GB used up", "الجيجات خلصت"))
    st == "advance"  -> "warn" to vm.tr(T("On advance", "إنت على سلفة"))
    q > 0 && usage >= 0.9 -> "err" to vm.tr(T("Almost used up", "الباقة قرّبت تخلص"))
    q > 0 && lp != null && usage - lp > 0.1 -> "warn" to vm.tr(T("Using faster than usual", "استهلاكك أسرع من المعتاد"))
    else -> "ok" to vm.tr(T("Your current package", "باقتك الحالية"))
  }
  // Only these three states produce an alert row. "advance" and a quota reached by usage alone
  // still colour the chip but show no alert.
  val alert = when (st) {
    "disabled" -> HA(vm.tr(T("Your account is stopped", "حسابك موقوف")), { vm.go("support") })
    "quota"    -> HA(vm.tr(T("Your GB are used up", "الجيجات خلصت")), { vm.go("renew") })
    "expired"  -> HA(vm.tr(T("Your package ended", "باقتك خلصت")), { vm.go("renew") })
    else       -> null
  }
  // The continue-payment bar appears only when all three conditions hold at once.
  val payWait = vm.payStage == "wait" && vm.payWatch && vm.intent != null
  // When true, the second tile offers extra GB instead of the package page, so the first row
  // always keeps four tiles.
  val hasPacks = q > 0 && vm.packs.isNotEmpty()
  // Each Qa takes a label pair, an icon and a navigation lambda; Tile reads them back as qa.label,
  // qa.icon and qa.go.
  val row1 = listOf(
    Qa(T("Router", "الراوتر"), Duo.routerDuo, { vm.go("router") }),
    if (hasPacks) Qa(T("Add GB", "إضافة جيجا"), Duo.addGb, { vm.go("extra") })
    else Qa(T("My package", "باقتي"), Duo.pkg, { vm.go("package") }),
    Qa(T("Advance", "سلفة"), Duo.loan, { vm.go("loan") }),
    Qa(T("Change package", "تغيير الباقة"), Duo.pkg, { vm.go("switch") }))
  val row2 = listOf(
    Qa(T("Top up", "شحن رصيد"), Duo.topup, { vm.go("pay") }),
    Qa(T("Support", "الدعم"), Duo.support, { vm.go("support") }))
  // نسبة المتبقي من الإجمالي ∈[0,1]
  val rf = if (q > 0) maxOf(0.0, minOf(1.0, (q - used) / q)) else 0.0
  val healthDot = when {
    rf > 0.5 -> Fixed.okDot
    rf > 0.25 -> Fixed.wnDot
    rf > 0.1 -> Fixed.ringOrange
    else -> Fixed.erDot
  }
  val usedLbl = vm.tr(if (q > 0) T("Left", "متبقي") else T("You used", "استهلكت"))
  val amount = if (q > 0) gbv(left) else gbv(used)
  val of = if (q > 0) {
    val total = f.G(q)
    if (ar) "من إجمالي $total" else "of $total total"
  } else vm.tr(T("Open package", "باقة مفتوحة"))
  // باقي المدة: بالأيام، أو بنص leftTxt لو أقل من يوم
  val daysLeft = if (me.str("expiration").isNotEmpty() && leftMin != null) when {
    // Under a day, leftTxt's wording is reused with its "باقي " prefix and " left" suffix
    // stripped, since the chip and info box supply their own context. From a day up, minutes are
    // rounded to whole days: 2000 minutes is 1.39, which gives f.nDays(1).
    leftMin <= 0.0 -> vm.tr(T("Ended", "خلصت"))
    leftMin < 1440.0 -> f.leftTxt(leftMin).removePrefix("باقي ").removeSuffix(" left")
    else -> f.nDays(Math.round(leftMin / 1440).toInt())
  } else "—"

  Page(vm, PaddingValues(16.dp, 4.dp, 16.dp, 16.dp), 9.dp) {
    // Descendants that read localC.current here, including Tile, InfoBox and Gauge, receive the
    // card palette instead of the page palette.
    CompositionLocalProvider(localC provides localCardC.current) {
      val ic = localC.current

      // ـــــ الرأس: التحية والاسم + زر الإشعارات ـــــ
      Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)) {
          Word(greet, 12.sp, ic.mut)
          Word(first, 17.sp, ic.ink)
        }
        // gloss comes after the tap modifier and draws its overlay above the bell icon.
        Box(HeadBtn(ic.card, Color(0x1F000000)) { vm.go("notif") }.gloss(),
            contentAlignment = Alignment.Center) { Ico(Ic.bell, 18.dp, ic.ink, 2.1f) }
      }

      // ـــــ شريحة الحالة + باقي المدة ـــــ
      Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(ic.soft)
          .padding(horizontal = 12.dp, vertical = 9.dp),
          verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only "err" and "warn" pick warning dots; any other tone falls back to the ok dot.
        val dot = when (chipTone) { "err" -> Fixed.erDot; "warn" -> Fixed.wnDot; else -> Fixed.okDot }
        Box(Modifier.size(8.dp).clip(CircleShape).background(dot))
        Tx(chipLabel, 13.sp, 800, ic.ink, modifier = Modifier.weight(1f), maxLines = 1, lineHeight = 17.sp)
        // For English, ltr = !ar keeps the days text left-to-right; in Arabic the direction is
        // left to Tx.
        Tx(daysLeft, 13.sp, 800, ic.mut, ltr = !ar, maxLines = 1, lineHeight = 17.sp)
      }

      // ـــــ القياس + الإحصاءات ـــــ
      Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The gauge receives the clamped remaining fraction as a percentage. With q=100 and
        // used=120, rf clamps from −0.2 to 0, so the gauge shows 0%.
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { Gauge(rf * 100.0, q, left, used, 150.dp) }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
          InfoBox(vm.tr(T("Days left", "الأيام المتبقية")), daysLeft, "clock", Fixed.okDot, ic.ink) { vm.go("package") }
          // The username is forced left-to-right so Latin handles keep their order inside an
          // Arabic layout.
          InfoBox(vm.tr(T("Account", "الحساب")), me.str("username"), "user", Fixed.okDot, ic.ink, ltrVal = true) { vm.go("account") }
        }
      }

      // ـــــ دفعٌ قيد الانتظار ـــــ
      if (payWait) Box(Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp))
          .background(Fixed.wnDot).tap { vm.go("intent") }, contentAlignment = Alignment.Center) {
        Tx(vm.tr(T("Continue payment ▸", "تكملة الدفع ◂")), 14.sp, 900, Color.White, maxLines = 1, lineHeight = 18.sp)
      }

      // ـــــ الأزرار السريعة: صفّان ـــــ
      Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Modifier.weight(1f) gives each tile an equal share of the row: four tiles here, two in
        // the second row.
        row1.forEach { Tile(it, vm, ic.card, Color(0x1A000000), ic.ink, Color(0xFF2563EB), Color(0xFFEAB308), Modifier.weight(1f)) }
      }
      Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        row2.forEach { Tile(it, vm, ic.card, Color(0x1A000000), ic.ink, Color(0xFF2563EB), Color(0xFFEAB308), Modifier.weight(1f)) }
      }

      // ـــــ تنبيه الحساب/الباقة ـــــ
      if (alert != null) {
        // The tap is applied before the padding, so the padded margin is also tappable.
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Fixed.erDot.copy(alpha = 0.12f))
            .tap { alert.go() }.padding(horizontal = 13.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
          Ico(Ic.byName("warn"), 18.dp, Fixed.erDot, 2.1f)
          Tx(alert.label, 12.sp, 700, Fixed.erDot, modifier = Modifier.weight(1f), maxLines = 2, lineHeight = 16.sp)
          // The chevron points toward the reading direction's end.
          Tx(if (ar) "‹" else "›", 14.sp, 700, Fixed.erDot, maxLines = 1, lineHeight = 16.sp)
        }
      }
    }
  }
}

// ـــــ كلمة بخط Cairo مائل عريض ـــــ
@Composable
private fun Word(text: String, size: TextUnit, color: Color) {
  // The line height is the font size plus 4sp, so 17sp gives 21sp. Dropping font padding and
  // trimming both ends with centre alignment keeps the two header words on a shared baseline.
  androidx.compose.material3.Text(
    text, color = color, fontSize = size,
    fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
    fontWeight = FontWeight.ExtraBold, fontFamily = cairo, maxLines = 1,
    style = androidx.compose.ui.text.TextStyle(
      lineHeight = (size.value + 4).sp,
      platformStyle = androidx.compose.ui.text.PlatformTextStyle(includeFontPadding = false),
      lineHeightStyle = androidx.compose.ui.text.style.LineHeightStyle(
        androidx.compose.ui.text.style.LineHeightStyle.Alignment.Center,
        androidx.compose.ui.text.style.LineHeightStyle.Trim.Both)))
}

// بريقٌ: لمعةٌ في الأعلى تخفت حتى المنتصف، وظلٌّ خفيفٌ في الأسفل
internal fun Modifier.gloss(): Modifier = this.drawWithContent {
  // The content is drawn first, so the gradient lies over it. Its four colours are spread evenly,
  // giving stops at 0, one third, two thirds and the full height.
  drawContent()
  drawRect(Brush.verticalGradient(
    listOf(Color(0x29FFFFFF), Color.Transparent, Color.Transparent, Color(0x1A000000)),
    startY = 0f, endY = size.height))
}

/**
 * The shadow is applied before the clip so it stays outside the rounded shape; the reverse order
 * would cut it off.
 */
@Composable
private fun HeadBtn(bg: Color, shadow: Color, onClick: () -> Unit) = Modifier.size(44.dp)
  .shadow(8.dp, RoundedCornerShape(14.dp), ambientColor = shadow, spotColor = shadow)
  .clip(RoundedCornerShape(14.dp)).background(bg).tap { onClick() }

// ـــــ زرٌّ سريع: أيقونة ثنائية اللون + تسمية ـــــ
@Composable
private fun Tile(qa: Qa, vm: Vm, bg: Color, shadow: Color, ink: Color, blue: Color, gold: Color, modifier: Modifier) {
  val r = RoundedCornerShape(18.dp)
  // The border is almost invisible on dark cards (alpha 0.05) but a bright rim on light ones
  // (0.9). Padding follows the tap, so the whole 70dp tile responds.
  Column(modifier.height(70.dp)
    .shadow(8.dp, r, ambientColor = shadow, spotColor = shadow)
    .clip(r).background(bg)
    .border(1.dp, Color.White.copy(alpha = if (localC.current.dark) 0.05f else 0.9f), r)
    .tap { qa.go() }.padding(horizontal = 2.dp),
    verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
    DuoIco(qa.icon, 28.dp, blue, gold, 2.1f)
    Tx(vm.tr(qa.label), 12.sp, 800, ink, align = TextAlign.Center, maxLines = 1, lineHeight = 15.sp)
  }
}

// ـــــ صندوق معلومة: عمودٌ للتسمية والقيمة + مربّع أيقونة ـــــ
@Composable
private fun InfoBox(label: String, value: String, icon: String, iconColor: Color,
                    ink: Color, ltrVal: Boolean = false, onClick: () -> Unit) {
  val ic = localC.current
  Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
      .tap { onClick() },
      verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    Column(Modifier.weight(1f)) {
      Tx(label, 13.sp, 600, ic.mut, maxLines = 1, lineHeight = 17.sp)
      // The value's font shrinks with its length: up to 7 characters it is 19sp, 8–10 characters
      // 16sp, and more than 10 characters 14sp.
      Tx(value, when { value.length <= 7 -> 19.sp; value.length > 10 -> 14.sp; else -> 16.sp },
        800, ink, ltr = ltrVal, maxLines = 1, lineHeight = 24.sp)
    }
    // In dark mode both gradient stops are the same soft colour, which makes the icon tile flat.
    Box(Modifier.size(40.dp).clip(RoundedCornerShape(12.dp))
        .background(Brush.verticalGradient(if (ic.dark) listOf(ic.soft, ic.soft)
            else listOf(Ref.infoTile1, Ref.infoTile2))),
        contentAlignment = Alignment.Center) { Ico(Ic.byName(icon), 25.dp, iconColor, 2.1f) }
  }
}

// ـــــ نصٌّ بسطرٍ واحد في المنتصف بخط Cairo وارتفاع سطرٍ ثابت ـــــ
@Composable
private fun RT(text: String, size: TextUnit, weight: FontWeight, color: Color,
               lh: TextUnit, ltr: Boolean = false) {
  // With wrapping off and Ellipsis overflow, long text is cut to one line. Content direction lets
  // each string's characters pick its direction unless ltr forces left-to-right.
  Text(text, color = color, fontSize = size, fontWeight = weight, fontFamily = cairo,
    textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1,
    style = androidx.compose.ui.text.TextStyle(
      textDirection = if (ltr) androidx.compose.ui.text.style.TextDirection.Ltr
                      else androidx.compose.ui.text.style.TextDirection.Content,
      lineHeight = lh,
      platformStyle = androidx.compose.ui.text.PlatformTextStyle(includeFontPadding = false),
      lineHeightStyle = androidx.compose.ui.text.style.LineHeightStyle(
        androidx.compose.ui.text.style.LineHeightStyle.Alignment.Center,
        androidx.compose.ui.text.style.LineHeightStyle.Trim.Both)))
}

// ـــــ قياس: قوسٌ دائريٌّ للمتبقي ـــــ
@Composable
fun Gauge(pct: Double, total: Double, left: Double, used: Double, sz: Dp) {
  val ic = localC.current
  // A total of zero or less switches the gauge to open-package mode: grey colour, an empty arc and
  // a used-amount readout.
  val open = total <= 0
  // أخضر=ممتاز .. أحمر=حرج؛ الرمادي = باقة مفتوحة بلا حدّ
  val col = Color(if (open) 0xFF94A3B8
    else when { pct > 70 -> 0xFF16A34A; pct > 40 -> 0xFFEAB308
      // The thresholds are strict, so exactly 70% is yellow, 40% orange and 10% red.
      pct > 10 -> 0xFFF97316; else -> 0xFFDC2626 })
  // The Animatable survives recomposition, so a new pct animates from the last shown value, not
  // from zero. Only the first composition starts at zero.
  val pctA = remember { Animatable(0f) }   // يبدأ من الصفر
  LaunchedEffect(pct) {
    // The 1200ms ease-out curve approaches the target quickly and then settles slowly. In open
    // mode the arc always animates to empty.
    pctA.animateTo(if (open) 0f else (pct / 100.0).toFloat(),
      animationSpec = tween(1200, easing = CubicBezierEasing(0.2f, 0.7f, 0.2f, 1f)))
  }
  val ring = if (ic.dark) ic.line else Color(0xFFDFE6F2)
  val trackC = if (ic.dark) ic.track else Color(0xFFF1F5FC)
  val gv = { g: Double -> gbv(g) }
  BoxWithConstraints(Modifier.size(sz), Alignment.Center) {
    // The side is the smallest of the constraints and the requested size, so the gauge stays a
    // circle even in a narrower box.
    val size = minOf(maxWidth, maxHeight, sz)
    // u is the side in dp. Every text size and padding below is a fraction of it, so the readout
    // scales with the gauge.
    val u = size.value
    Box(Modifier.size(size).shadow(if (ic.dark) 3.dp else 14.dp, CircleShape, ambientColor = Color(0x553B6BC4), spotColor = Color(0x553B6BC4)).clip(CircleShape)
        .background(if (ic.dark) ic.card else Color.White), Alignment.Center) {
      Canvas(Modifier.size(size)) {
        // The inset is half the stroke plus 2dp, which keeps the round caps inside the canvas. For
        // 150dp, that is 6 + 2 = 8dp, leaving a 134dp arc box.
        val sw = 12.dp.toPx(); val inset = sw / 2 + 2.dp.toPx()
        // The track starts at 135° and sweeps 270° clockwise, ending at 45°, which leaves a 90°
        // gap at the bottom.
        drawArc(trackC, 135f, 270f, false, Offset(inset, inset), androidx.compose.ui.geometry.Size(this.size.width - 2 * inset, this.size.height - 2 * inset), style = Stroke(sw, cap = StrokeCap.Round))
        // The coloured arc sweeps the animated fraction of the same 270°, so 0.5 draws 135°.
        drawArc(col, 135f, 270f * pctA.value, false, Offset(inset, inset), androidx.compose.ui.geometry.Size(this.size.width - 2 * inset, this.size.height - 2 * inset), style = Stroke(sw, cap = StrokeCap.Round))
      }
      val labC = if (ic.dark) ic.mut else Color(0xFF3D4A66)   // التسميات
      val numC = if (ic.dark) ic.ink else Color(0xFF0C1A3D)   // الرقم الكبير
      // Capping the text column at 62% of the side keeps it inside the ring: for 150dp, that is
      // 93dp.
      Column(Modifier.widthIn(max = (0.62f * u).dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        if (open) {
          RT("استهلكت", (0.075f * u).sp, FontWeight.Bold, labC, (0.09f * u).sp)
          RT(gv(used), (u * 0.2f).sp, FontWeight.Black, numC, (u * 0.22f).sp, ltr = true)
          RT("جيجا · باقة مفتوحة", (u * 0.068f).sp, FontWeight.Bold, labC, (u * 0.085f).sp)
        } else {
          // السطر الأول: «المتبقي» + النسبة في كبسولة بلون القوس
          Row(verticalAlignment = Alignment.CenterVertically) {
            RT("المتبقي", (0.058f * u).sp, FontWeight.Bold, labC, (0.072f * u).sp)
            Spacer(Modifier.width(3.dp))
            Box(Modifier.clip(RoundedCornerShape(99.dp)).background(col.copy(alpha = 0.14f)).padding(horizontal = 5.dp)) {
              // The percentage is rounded half up, so 66.6 shows as 67%.
              RT("${Math.round(pct)}%", (0.056f * u).sp, FontWeight.Black, col, (u * 0.08f).sp, ltr = true)
            }
          }
          // السطر الثاني: الرقم المتبقي + «جيجا»
          val leftTxt = gv(left)
          Row(verticalAlignment = Alignment.CenterVertically) {
            // Longer amounts get a smaller number. With u=150, three or fewer characters give
            // 28.5sp, four give 24sp, and five or more give 19.5sp.
            val nSz = (if (leftTxt.length <= 3) 0.19f else if (leftTxt.length <= 4) 0.16f else 0.13f) * u
            RT(leftTxt, nSz.sp, FontWeight.Black, numC, (u * 0.2f).sp, ltr = true)
            Spacer(Modifier.width(3.dp))
            // The small top padding lowers the unit label toward the large number's baseline.
            Box(Modifier.padding(top = (u * 0.02f).dp)) {
              RT("جيجا", (u * 0.07f).sp, FontWeight.ExtraBold, numC, (u * 0.08f).sp)
            }
          }
          // The total reuses the same gbv formatting as the remaining amount.
          RT("من ${gv(total)} جيجا", (u * 0.066f).sp, FontWeight.Bold, labC, (u * 0.08f).sp)
        }
      }
    }
  }
}
