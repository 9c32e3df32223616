/*
 * Renders the startup, failure and set-password screens in Compose, all driven by one shared Vm
 * and themed through LocalC. Each bilingual T pair goes through vm.tr, so the one set of strings
 * serves both languages. The loading screen runs its own timer to cycle through tips while the
 * account loads. The error screen shows vm.errMsg and hands off to vm.retry(). The password screen
 * sits inside a private shell that layers a brand background under a header and a rounded
 * scrolling panel. Its fields write straight into vm.sp1 and vm.sp2, and it reads vm.spBusy and
 * vm.spErr back after submitting.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import net.prilalor.app2.L
import net.prilalor.app2.R
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.retry
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.Field
import net.prilalor.app2.ui.HomeBackground
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic

// ═══════════════════════ BOOT / ERROR ═══════════════════════

/** Logo image centered on a white rounded card. */
@Composable fun LogoBox(box: Dp, img: Dp, radius: Dp) {
    // clip comes before background so the white fill takes the rounded shape; reversing the order
    // would paint square corners under a clipped image.
    Box(Modifier.size(box).clip(RoundedCornerShape(radius)).background(Color.White),
        contentAlignment = Alignment.Center) {
        // A null content description marks the logo as decorative for accessibility services.
        Image(painterResource(R.drawable.logo), null, Modifier.size(img))
    }
}

@Composable fun LoadingScreen(vm: Vm) {
    val c = LocalC.current
    // Ink is white on the dark theme and deep navy otherwise; the title uses it as is, the
    // subtitle at 75% alpha and the spinner track at 20%.
    val ink = if (c.dark) Color.White else Color(0xFF0B2A6F)
    // The list is rebuilt on every recomposition, but it always has five entries, so the index
    // kept modulo tips.size stays in range.
    val tips = listOf(
        T("Renew and top up in seconds from the app","تقدر تجدد باقتك وتشحن رصيدك من التطبيق في ثواني"),
        T("«Router» shows who is on your Wi-Fi","زرار «الراوتر» بيوريك مين متصل على الواي فاي بتاعك"),
        T("The smart assistant is here 24 h — text or voice","المساعد الذكي معاك 24 ساعة — كلّمه كتابة أو صوت"),
        T("Change your Wi-Fi password without calling support","غيّر باسورد الواي فاي من التطبيق من غير ما تكلّم الدعم"),
        T("«Why is my internet off?» in Support tells you in seconds","«النت فاصل ليه؟» في الدعم بيقولك السبب في ثواني"),
    )
    // remember keeps the tip index across recompositions; it starts again at 0 only if the screen
    // leaves composition.
    var i by remember { mutableStateOf(0) }
    // rotate through the tips every 2.6 s
    LaunchedEffect(Unit) { while (true) { delay(2600); i = (i + 1) % tips.size } }
    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        HomeBackground(c.dark)
        // spacedBy with CenterVertically keeps 16dp gaps between items and centers the whole group
        // vertically in the free space.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painterResource(R.drawable.logo_full), null, Modifier.size(172.dp).clip(RoundedCornerShape(40.dp)))
            Tx(vm.tr(T("Skyline Connect","سكاي لاين كونكت")), 26.sp, weight = 800, color = ink, align = TextAlign.Center)
            Tx(vm.tr(T("Welcome 👋 getting your account ready…","أهلاً بيك 👋 بنجهّزلك حسابك…")), 15.sp, weight = 600, color = ink.copy(alpha = 0.75f), align = TextAlign.Center)
            Spinner(28.dp, ink, ink.copy(alpha = 0.2f))
            // Crossfade is keyed on i, and the body reads idx rather than i, so the outgoing tip
            // keeps its own text while it fades out.
            Crossfade(i, label = "tip") { idx ->
                Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
                    .background(if (c.dark) c.card else Color.White.copy(alpha = 0.9f))
                    .padding(horizontal = 16.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
                    Tx("💡 " + vm.tr(tips[idx]), 14.sp, color = if (c.dark) c.ink else Color(0xFF23345E), weight = 600, align = TextAlign.Center)
                }
            }
        }
    }
}

@Composable fun ErrScreen(vm: Vm) {
    val c = LocalC.current
    Column(Modifier.fillMaxSize().background(c.bg).statusBarsPadding().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
        // The warning tile is drawn in the theme's error colors, c.erbg and c.er.
        Tile(Ic.alert, 64.dp, 22.dp, c.erbg, c.er, 30.dp)
        Tx(vm.errMsg, 17.sp, weight = 700, align = TextAlign.Center)
        // The retry button is capped at 240dp wide, so it does not stretch across the padded
        // column on wide screens.
        Btn(vm.tr(L.retry), { vm.retry() }, Modifier.widthIn(max = 240.dp))
    }
}

/** Shell for the deep-field screens: brand field behind, header on it, and a rounded
 *  app-colored scrolling panel below holding the content column. */
@Composable fun DeepPanel(header: @Composable ColumnScope.() -> Unit,
                                  body: @Composable ColumnScope.() -> Unit) {
    val c = LocalC.current
    // The background Box and the content Column are emitted as two separate children, so the
    // background sits behind the content only when the enclosing layout stacks its children.
    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        HomeBackground(c.dark)                               // full-page brand field
    }
    // imePadding shrinks the column when the keyboard opens, so the password fields in the panel
    // stay reachable.
    Column(Modifier.fillMaxSize().statusBarsPadding().imePadding()) {
        Column { header() }                                  // brand greeting lives on the deep bg
        // weight(1f) gives the panel all the height left after the header, and verticalScroll
        // applies inside it, so only the body scrolls while the header stays fixed.
        Column(Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp))
            .background(c.bg).verticalScroll(rememberScrollState())
            .navigationBarsPadding().padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) { body() }
    }
}

// ═══════════════════════ SET PASSWORD ═══════════════════════

@Composable fun SetPassScreen(vm: Vm) {
    val c = LocalC.current
    DeepPanel(header = {
        Row(Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, top = 28.dp, bottom = 24.dp), Arrangement.Start, Alignment.CenterVertically) {
            LogoBox(64.dp, 50.dp, 20.dp)
            Column(Modifier.padding(start = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The username comes from the vm.me JSON through optString; when me is null, an
                // empty string is shown instead.
                Tx(vm.tr(L.spTitle), 22.sp, weight = 700, color = if (c.dark) Color.White else Color(0xFF0B2A6F)); Tx(vm.me?.optString("username") ?: "", 14.sp, weight = 500, color = if (c.dark) Color.White.copy(alpha = 0.78f) else Color(0xFF3D4A66), softWrap = true) // username under the title
            }
        }}) {
        val pad = PaddingValues(horizontal = 16.dp, vertical = 14.dp)
        Card(padding = pad, gap = 6.dp) { // current subscription
            Tx(vm.tr(L.spCurrentSub), 16.sp, weight = 700)
            // ifEmpty { null } turns a blank name into null, so both a missing bundle and an empty
            // name show the dash.
            Tx(vm.bundle?.optString("name")?.ifEmpty { null } ?: "—", 14.sp, color = c.mut)
        }
        Card(padding = pad, gap = 6.dp) { // subscription details, read-only here
            Tx(vm.tr(T("Your subscription details (cannot be changed from the app)","تفاصيل اشتراكك (لا يمكن تغييرها من هنا)")), 14.sp, weight = 700)
        }
        // Both fields are bound directly to Vm state, so the values survive recomposition;
        // doSetPass reads them from there.
        Field(vm.sp1, { vm.sp1 = it }, label = vm.tr(L.spNew), type = "password")
        Field(vm.sp2, { vm.sp2 = it }, label = vm.tr(L.spAgain), type = "password", onDone = { vm.doSetPass() })
        ErrBox(vm.spErr)
        // While vm.spBusy is true the button is disabled and shows its loading state, which blocks
        // a second tap during a save.
        Btn(vm.tr(L.spSave), { vm.doSetPass() }, enabled = !vm.spBusy, loading = vm.spBusy)
        // Sign-out is tappable text instead of a Btn, given a minimum height of 44dp so it still
        // makes a comfortable touch target.
        Box(Modifier.fillMaxWidth().heightIn(min = 44.dp).tap { vm.logout() }, Alignment.Center) { Tx(vm.tr(L.signOut), 14.sp, color = c.mut, weight = 600) }
    }
}
