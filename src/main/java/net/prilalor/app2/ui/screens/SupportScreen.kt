/*
 * Builds the support page from top to bottom: a connection status pill, the account username, dial
 * buttons for each number in SUP_PHONES, an external chat link, an optional in-app chat button,
 * and the FAQ. Values read from vm (online, me, chatOn, home) decide the pill's colours, whether
 * the chat button appears, and whether the FAQ gets its extra entry, every time the page
 * recomposes. LinkBtn and InfoRow are the shared row shapes. faqList builds the question and
 * answer pairs, with the advance answer taking the account's configured hours, and
 * FaqColumnContent then renders them.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.Fmt
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.num
import net.prilalor.app2.str
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.H2
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic

/**
 * Passed to the platform URI handler as it stands by the link card below, and that card is its
 * only user in this file.
 */
private const val TG_URL = "https://t.me/example_isp_support"

/**
 * Visible to the whole module. Each entry becomes one dial button, in list order, and is put
 * unescaped after "tel:".
 */
internal val SUP_PHONES = listOf("01000000000", "01000000001")

@Composable
fun SupportScreen(vm: Vm) {
    val c = LocalC.current
    val username = vm.me.str("username")
    // Destructuring one Triple picks the label, text colour and background together, so the three
    // can never come from different states. Offline uses the muted and chip colours, and online
    // uses the ok pair.
    val (statusLabel, statusFg, statusBg) = when {
        !vm.online -> Triple(T("Internet not connected", "الإنترنت مش متصل"), c.mut, c.chip)
        else -> Triple(T("Internet connected", "الإنترنت متصل"), c.ok, c.okbg)
    }
    Page(vm) {
        Btn(text = vm.tr(T("Why is the internet off?", "النت فاصل ليه؟")), onClick = { vm.openWhyOff() }, icon = Ic.pulse)
        Card(padding = PaddingValues(16.dp, 14.dp)) {
            // RoundedCornerShape(50) is a percentage, so the ends stay fully round at any text
            // width. The clip comes before background so the colour fills only the rounded shape,
            // and padding comes after so the padding sits inside the colour.
            Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(statusBg)
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Tx(vm.tr(statusLabel), 14.sp, 700, statusFg)
            }
        }

        Card(gap = 12.dp) {
            Tx(vm.tr(T("Your account", "حسابك")), 15.sp, 700, c.mut)
            InfoRow(vm.tr(T("Username", "اليوزر")), username)
        }

        // Support phones.
        Card(gap = 8.dp) {
            // Read inside the card's lambda because composition locals can only be read from
            // composable scope.
            val uriHandler = LocalUriHandler.current
            val colors = LocalC.current
            Tx(vm.tr(T("Call support", "كلّم الدعم")), 15.sp, 700)
            for (phone in SUP_PHONES) {
                // Each tap hands a "tel:" URI built from the list entry to the platform URI
                // handler.
                LinkBtn(colors.chip, 48.dp, { uriHandler.openUri("tel:$phone") }) {
                    Tx(phone, 16.sp, 700)
                }
            }
        }

        Card {
            val uriHandler = LocalUriHandler.current
            val colors = LocalC.current
            LinkBtn(colors.chip, 48.dp, { uriHandler.openUri(TG_URL) }) {
                Tx(vm.tr(T("Telegram", "تليجرام")), 15.sp, 700)
            }
        }

        // With chatOn false, the FAQ heading follows the link card directly.
        if (vm.chatOn) {
            Btn(vm.tr(L.chatAsk), onClick = { vm.openChat() }, icon = Ic.message, height = 50.dp)
        }

        H2(vm.tr(L.faq))
        // Rebuilt on every recomposition with no remember, so a change in the advance hours or in
        // vm.home shows up without extra state.
        val faqs = faqList(vm)
        Card(padding = PaddingValues(16.dp, 4.dp)) {
            // Each question opens its answer (FaqColumnContent, one open at a time through vm.faq).
            with(FaqColumnContent(faqs, vm, c)) { Content() }
        }

    }
}

@Composable
private fun LinkBtn(bg: Color, minH: Dp, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = minH)
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .tap(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
internal fun InfoRow(k: String, v: String) {
    val c = LocalC.current
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.chip)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Tx(k, 15.sp, 500)
        Box(Modifier.padding(start = 10.dp)) {
            Tx(v, 15.sp, 700)
        }
    }
}

// FAQ rows built at runtime so the advance wording matches the configured hours
// (48 when none are set).
private fun faqList(vm: Vm): List<Pair<T, T>> {
    // A value of 0.0 counts as unset: for example, 24.0 passes through as 24.0, while 0.0 becomes
    // 48.0. Any other number, negative ones included, is used unchanged.
    val hrs = vm.me.num("advance_hours").let { if (it != 0.0) it else 48.0 }
    // The same hours are formatted twice, once for each flag passed to Fmt, and spliced into the
    // two texts of the advance answer below.
    val en = Fmt(false).advTxt(hrs)
    val ar = Fmt(true).advTxt(hrs)
    // List order is display order. These eight pairs always appear, and the router entry can only
    // be appended after them.
    val base = listOf(
        T("How do I renew?", "إزاي أجدّد باقتي؟") to T(
            "When your package ends (days or GB) or while you're on an advance, press " +
                "«Renew package» — it's paid from your balance. Not enough balance? Pay with " +
                "Vodafone Cash or InstaPay and your package renews by itself when the money " +
                "arrives.",
            "لما باقتك تخلص (الأيام أو الجيجات) أو وإنت على سلفة، دوس «تجديد الباقة» والتجديد " +
                "بيتخصم من رصيدك. رصيدك مش مكفّي؟ ادفع بفودافون كاش أو إنستاباي وباقتك بتتجدد " +
                "لوحدها أول ما الفلوس توصل."
        ),
        T("Can I renew while my package is running?", "ينفع أجدّد وباقتي لسه شغالة؟") to T(
            "No — renewal is when it ends, so the GB you still have aren't lost. Running low " +
                "on GB? Buy extra GB.",
            "لأ — التجديد بيبقى لما الباقة تخلص، عشان الجيجات اللي فاضلة ماتضيعش. الجيجات " +
                "قرّبت تخلص؟ اشتري جيجات إضافية."
        ),
        T("How do I pay with Vodafone Cash?", "إزاي أدفع بفودافون كاش؟") to T(
            "From «Top up» choose Vodafone Cash: you get a ready code, dial it from your " +
                "phone and enter your wallet PIN. Send from your registered number (or the " +
                "number you wrote) and the balance comes by itself.",
            "من «اشحن رصيدك» اختار فودافون كاش: هيطلعلك كود جاهز، اطلبه من موبايلك واكتب " +
                "الرقم السري بتاع المحفظة. لازم تحوّل من رقمك المسجّل (أو الرقم اللي كتبته)، " +
                "والرصيد بينزل لوحده."
        ),
        T("How do I pay with InstaPay?", "إزاي أدفع بإنستاباي؟") to T(
            "Choose InstaPay, copy the amount exactly with its piasters and transfer it " +
                "within an hour. That amount is yours only, so the balance comes by itself — " +
                "no screenshot needed.",
            "اختار إنستاباي، انسخ المبلغ زي ما هو بالقروش وحوّله في خلال ساعة. المبلغ ده " +
                "بتاعك إنت بس، فالرصيد بينزل لوحده من غير ما تبعت صورة."
        ),
        T("What is an advance?", "يعني إيه سلفة؟") to T(
            "When your package ends and you're not ready to renew, take an advance of $en " +
                "and the internet comes back right away. It isn't extra money — it comes off " +
                "your next renewal. A second advance only after you renew.",
            "لما باقتك تخلص ومش جاهز تجدد، خد سلفة $ar والنت يرجعلك على طول. السلفة مش " +
                "فلوس زيادة — بتتخصم من التجديد الجاي. والسلفة التانية بعد ما تجدد."
        ),
        T("What is extra GB?", "الجيجات الإضافية إيه؟") to T(
            "GB added to your package right away, paid from your balance, ending with your " +
                "package. Only while your package is running (not ended, not on an advance).",
            "جيجات بتتضاف على باقتك على طول، بتتخصم من رصيدك، وبتخلص مع الباقة. بتشتغل بس " +
                "وباقتك شغالة (مش منتهية ومش على سلفة)."
        ),
        T("What is auto login?", "الدخول التلقائي إيه؟") to T(
            "At home on our internet, press «Auto login» and you're in without a username " +
                "or password. It doesn't work from mobile data.",
            "وإنت في البيت على النت بتاعنا، دوس «دخول تلقائي» وهتدخل من غير يوزر ولا باسورد. " +
                "من نت الموبايل مش هيشتغل."
        ),
        T("I forgot my password", "نسيت الباسورد") to T(
            "No need to call support: on the sign-in screen press «Forgot password?», type " +
                "your username or your registered number, you get a code on WhatsApp — enter " +
                "it and set a new password.",
            "مش محتاج تكلّم الدعم: من شاشة الدخول دوس «نسيت كلمة السر؟»، اكتب يوزرك أو " +
                "رقمك المسجّل، هيجيلك كود على الواتساب، اكتبه واعمل باسورد جديد."
        ),
    )
    // When vm.home is true, the + builds a new list with a ninth pair at the end and leaves base
    // untouched; otherwise base is returned as built.
    return if (vm.home) base + (T("How do I change my Wi-Fi password?", "إزاي أغيّر باسورد الواي فاي؟") to T(
        "From «Router» while you're home on our network. All devices disconnect and need the new password.",
        "من «الراوتر» وإنت في البيت على شبكتنا. كل الأجهزة هتفصل من الواي فاي وتحتاج الباسورد الجديد."
    )) else base
}
