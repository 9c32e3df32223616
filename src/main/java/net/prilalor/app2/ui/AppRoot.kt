/*
 * Picks what to draw from the view model's current route and wraps it in the theme colors, the
 * layout direction and the system bar colors. AppRoot provides the palette and RTL or LTR
 * direction through composition locals, sends back presses to vm.snBack and repaints the system
 * bars after each composition. It then shows the full-screen routes directly and hands every other
 * route to Shell. Shell adds a top bar or bottom tabs and animates between routes, and ScreenFor
 * maps each route string to its screen, with TITLES giving the bilingual top-bar titles.
 */
package net.prilalor.app2.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import net.prilalor.app2.Vm
import net.prilalor.app2.T
import net.prilalor.app2.TABS
import net.prilalor.app2.ui.screens.ErrScreen
import net.prilalor.app2.ui.screens.ChatScreen
import net.prilalor.app2.ui.screens.ControlScreen
import net.prilalor.app2.ui.screens.DevicesScreen
import net.prilalor.app2.ui.screens.DoneScreen
import net.prilalor.app2.ui.screens.ExtraScreen
import net.prilalor.app2.ui.screens.HomeScreen
import net.prilalor.app2.ui.screens.LoanScreen
import net.prilalor.app2.ui.screens.LoginScreen
import net.prilalor.app2.ui.screens.NotesScreen
import net.prilalor.app2.ui.screens.PackageScreen
import net.prilalor.app2.ui.screens.PayScreen
import net.prilalor.app2.ui.screens.PaymentsScreen
import net.prilalor.app2.ui.screens.ProfileScreen
import net.prilalor.app2.ui.screens.ReceiptScreen
import net.prilalor.app2.ui.screens.RenewScreen
import net.prilalor.app2.ui.screens.RestoreScreen
import net.prilalor.app2.ui.screens.RouterScreen
import net.prilalor.app2.ui.screens.ServicesScreen
import net.prilalor.app2.ui.screens.SetupScreen
import net.prilalor.app2.ui.screens.SupportScreen
import net.prilalor.app2.ui.screens.SwitchScreen
import net.prilalor.app2.ui.screens.UsageScreen
import net.prilalor.app2.ui.screens.WifiScreen
import net.prilalor.app2.ui.screens.GuestScreen
import net.prilalor.app2.ui.screens.WifiNameScreen
import net.prilalor.app2.ui.screens.SvcScreen
import net.prilalor.app2.ui.screens.DiagScreen
import net.prilalor.app2.ui.screens.ShareScreen
import net.prilalor.app2.ui.screens.LoadingScreen
import net.prilalor.app2.ui.screens.SetPassScreen

/**
 * Keyed by route string; Shell looks up the title here, so a route not listed, such as "usage" or
 * "services", gives a null title that is passed to vm.tr as is.
 */
val TITLES: Map<String, T> = mapOf(
    "renew" to T("Renew package", "تجديد الباقة"),
    "pay" to T("Top up", "اشحن رصيدك"),
    "extra" to T("Extra GB", "جيجات إضافية"),
    "loan" to T("Advance", "سلفة"),
    "router" to T("Router", "الراوتر"),
    "devices" to T("My Wi-Fi devices", "أجهزتي على الواي فاي"),
    "wifi" to T("Change Wi-Fi password", "تغيير باسورد الواي فاي"),
    "package" to T("Package", "الباقة"),
    "notes" to T("Alerts", "التنبيهات"),
    "receipt" to T("Invoice", "الفاتورة"),
    "support" to T("Support", "الدعم"),
    "share" to T("Share the Wi-Fi", "مشاركة الواي فاي"),
    "svc" to T("Service login", "بيانات الدخول للخدمة"),
    "diag" to T("Why is the internet off?", "النت فاصل ليه؟"),
    "control" to T("Block & kids", "الحظر والأطفال"),
    "setup" to T("Set up a reset router", "برمجة راوتر اتعمله ريست"),
    "rsrestore" to T("Router was reset", "راوتري اترست"),
    "wifiname" to T("Change Wi-Fi name", "تغيير اسم الواي فاي"),
    "guest" to T("Guest Wi-Fi", "شبكة الضيوف"),
    "chat" to T("Nimbus assistant", "مساعد نيمبس"),
    "switch" to T("Switch package", "تحويل لباقة أخرى"),
    "done" to T("Done", "تمام"),
)

/** Root composition. Theming flows through LocalC. */
@Composable
fun AppRoot(vm: Vm, onExit: () -> Unit) {
    // Palette for the current theme and dark mode; every screen below reads it through LocalC.
    val c = snColors(vm.theme, vm.dark)
    // True for in-app routes except the error screen; it turns on the home background and picks
    // the home colors for both system bars.
    val st = vm.inApp && vm.cur != "err"
    val bg = bgStops(vm.theme, vm.dark)
    // Only hs[0] (status bar) and hs[2] (nav bar) are read here, so the list must hold at least
    // three colors.
    val hs = homeStops(vm.dark)
    val dir = if (vm.ar) LayoutDirection.Rtl else LayoutDirection.Ltr
    // Cards get the same palette as the rest; the direction flips all Row and padding order for
    // Arabic.
    CompositionLocalProvider(LocalC provides c, LocalCardC provides c, LocalLayoutDirection provides dir) {
        // When vm.snBack returns false, onExit is called instead.
        BackHandler { if (!vm.snBack()) onExit() }
        // Paint the status bar and the nav bar from the current theme: in-app
        // screens use the home wash, the error screen the background and the
        // rest the deep color; bar icons follow light/dark mode.
        val view = LocalView.current
        // SideEffect runs after every successful composition, so the bars follow each change of
        // route, theme or dark mode.
        SideEffect {
            // Without an Activity behind the view there is no window to paint, so the bars are
            // left alone.
            val window = ((view.context as? Activity)?.window) ?: return@SideEffect
            // Example: on "home" with st true the status bar takes hs[0]; on "err" it takes c.bg;
            // on "login" it takes c.deep.
            val statusCol: Color = when {
                st -> hs[0]
                vm.cur == "err" -> c.bg
                else -> c.deep
            }
            val navCol: Color = when {
                // The chat screen keeps the card color for the nav bar even inside the app.
                st && vm.cur != "chat" -> hs[2]
                else -> c.card
            }
            window.statusBarColor = statusCol.toArgb()
            window.navigationBarColor = navCol.toArgb()
            val ic = WindowCompat.getInsetsController(window, view)
            // A light appearance means dark icons; they are used only on the error and in-app
            // screens in light mode, so the deep-colored bar keeps light icons.
            ic.isAppearanceLightStatusBars = (vm.cur == "err" || st) && !vm.dark
            ic.isAppearanceLightNavigationBars = !vm.dark
        }
        // Drawing order is the background, the home wash, the screen, then Overlays and
        // Celebration on top of everything.
        Box(Modifier.fillMaxSize().background(c.bg)) {
            if (st) HomeBackground(vm.dark)
            // These four routes fill the screen without the Shell, so they have no top bar, tabs
            // or route animation.
            when (vm.cur) {
                "err" -> ErrScreen(vm)
                "login" -> LoginScreen(vm)
                "loading" -> LoadingScreen(vm)
                "setpass" -> SetPassScreen(vm)
                else -> Shell(vm, vm.cur)
            }
            Overlays(vm)
            Celebration(vm)
        }
    }
}

@Composable
private fun Shell(vm: Vm, cur: String) {
    // Tab routes get bottom tabs and no nav-bar padding; pushed routes get a top bar and nav-bar
    // padding.
    val inTabs = cur in TABS
    // The control screen's title follows vm.ctSection; any section other than "kids" or "lists"
    // shows the blocking title.
    val title: T? = if (cur == "control") when (vm.ctSection) {
        "kids" -> T("Kids: sleep time", "الأطفال: وقت النوم")
        "lists" -> T("Black & white lists", "القايمة السودا والبيضا")
        else -> T("Block or pause a device", "حظر أو إيقاف جهاز")
    } else TITLES[cur]

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().statusBarsPadding()
            .let { if (inTabs) it else it.navigationBarsPadding() }.imePadding()) {
            // Pushed sub-screens get a top bar.
            if (!inTabs) TopBar(vm, vm.tr(title))
            // Classic push: the new screen slides in from one side, the old
            // slides out the other. Tab↔tab switches crossfade gently instead.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Keying on both route and stack depth means a change to either starts a
                // transition, and the depth gives the direction.
                AnimatedContent(
                    targetState = cur to vm.stack.size,
                    transitionSpec = {
                        val (prevCur, prevSize) = initialState
                        val (nextCur, nextSize) = targetState
                        // forward (push) slides start-ward in LTR, end-ward in RTL
                        val rtl = if (vm.ar) -1 else 1
                        val forward = rtl * if (nextSize >= prevSize) 1 else -1
                        if (prevCur in TABS && nextCur in TABS) {
                            // Tab switches skip the slide and use a short crossfade, with the old
                            // screen fading out faster than the new one fades in.
                            fadeIn(tween(180)) togetherWith fadeOut(tween(120))
                        } else (slideInHorizontally(tween(260)) { forward * it } + fadeIn(tween(260))) togetherWith
                        (slideOutHorizontally(tween(260)) { -forward * it / 4 } + fadeOut(tween(200)))
                    },
                    label = "screen",
                ) { (scr, _) ->
                    Box(Modifier.fillMaxSize()) { ScreenFor(vm, scr) }
                }
            }
            // The bottom tabs sit below the animated area, so they stay still while tab screens
            // crossfade.
            if (inTabs) BottomTabs(vm)
        }
        // The floating assistant shows on tab screens only, while chat is on.
        if (inTabs && vm.chatOn) Box(Modifier.fillMaxSize().statusBarsPadding()) {
            AssistantFab(vm, 80.dp)
        }
    }
}

@Composable
private fun ScreenFor(vm: Vm, cur: String) {
    // The routes that AppRoot draws full screen never get here; any unknown route falls back to
    // HomeScreen.
    when (cur) {
        "home" -> HomeScreen(vm)
        "renew" -> RenewScreen(vm)
        "pay" -> PayScreen(vm)
        "extra" -> ExtraScreen(vm)
        "loan" -> LoanScreen(vm)
        "package" -> PackageScreen(vm)
        "devices" -> DevicesScreen(vm)
        "control" -> ControlScreen(vm)
        "wifi" -> WifiScreen(vm)
        "wifiname" -> WifiNameScreen(vm)
        "guest" -> GuestScreen(vm)
        "notes" -> NotesScreen(vm)
        "profile" -> ProfileScreen(vm)
        "payments" -> PaymentsScreen(vm)
        "receipt" -> ReceiptScreen(vm)
        "svc" -> SvcScreen(vm)
        "diag" -> DiagScreen(vm)
        "support" -> SupportScreen(vm)
        "chat" -> ChatScreen(vm)
        "usage" -> UsageScreen(vm)
        "switch" -> SwitchScreen(vm)
        "share" -> ShareScreen(vm)
        "setup" -> SetupScreen(vm)
        "router" -> RouterScreen(vm)
        "rsrestore" -> RestoreScreen(vm)
        "services" -> ServicesScreen(vm)
        "done" -> DoneScreen(vm)
        else -> HomeScreen(vm)
    }
}
