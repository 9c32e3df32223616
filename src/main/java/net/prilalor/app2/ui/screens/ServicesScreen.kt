/*
 * Builds the services screen from the state held in vm: it assembles a list of titled groups of
 * navigation rows, then draws a full-width router card followed by each group as a heading and one
 * card of rows. Each row's subtitle is chosen from vm values such as canRenew, canGB, unread and
 * chatOn. Each row's tap calls vm.go, or vm.tabTo for "usage" and "payments", with a route name.
 * The groups list is an unremembered local, so it is rebuilt on every recomposition and its
 * subtitles track the current vm values. Grp holds one heading and its rows, and BigBtn draws the
 * router card.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.str
import net.prilalor.app2.truthy
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.LocalCardC
import net.prilalor.app2.ui.NavRow
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.PageTitle
import net.prilalor.app2.ui.Ref
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tile
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap
import net.prilalor.app2.ui.Ic

@Composable fun ServicesScreen(vm: Vm) {
    // These values are read once per composition; st is compared with "disabled", and unread is
    // compared against zero for the alerts row.
    val me = vm.me; val f = vm.f; val st = vm.st; val expiry = vm.expiry; val unread = vm.unread
    // The renew subtitle checks canRenew first, so "Account stopped" appears only when renewal is
    // off and st is "disabled"; otherwise the expiry text is shown. Extra GB shows packs.size when
    // canGB holds, else gbWhy. An empty advance_why or profile falls back to "—".
    val groups = listOf(
        Grp(vm.tr(L.secInternet), listOf(
            Sv(d = Ic.chart, label = vm.tr(T("Consumption", "الاستهلاك")),
                sub = vm.tr(T("By day, week, month or any period", "باليوم أو الأسبوع أو الشهر أو أي فترة")))
                { vm.tabTo("usage") },
            Sv(d = Ic.renew,
                label = vm.tr(T("Renew package", "تجديد الباقة")),
                sub = if (vm.canRenew) vm.tr(T("From your balance", "من رصيدك"))
                else if (st == "disabled") vm.tr(T("Account stopped", "الحساب موقوف"))
                else vm.tr(T("Running until $expiry", "شغالة لحد $expiry")))
                { vm.go("renew") },
            Sv(d = Ic.plusc,
                label = vm.tr(T("Extra GB", "جيجات إضافية")),
                sub = if (vm.canGB) vm.tr(T("${vm.packs.size} choices", "${vm.packs.size} اختيارات"))
                else vm.tr(T(vm.gbWhy, vm.gbWhy)))
                { vm.go("extra") },
            Sv(d = Ic.loan,
                label = vm.tr(T("Advance", "سلفة")),
                sub = if (truthy(me, "can_advance")) vm.tr(T("Available for you", "متاحة ليك"))
                else vm.tr(T(str(me, "advance_why").ifEmpty { "—" }, str(me, "advance_why").ifEmpty { "—" })))
                { vm.go("loan") },
            Sv(d = Ic.box,
                label = vm.tr(T("Package", "الباقة")),
                sub = vm.tr(T(str(me, "profile").ifEmpty { "—" }, str(me, "profile").ifEmpty { "—" })))
                { vm.go("package") },
        )),
        Grp(vm.tr(T("Internet problems", "مشاكل النت")), listOf(
            Sv(d = Ic.pulse,
                label = vm.tr(T("Why is the internet off?", "النت فاصل ليه؟")),
                sub = vm.tr(T("We check your line and tell you what to do", "بنفحص خطك ونقولك تعمل إيه")))
                { vm.go("diag") },
        )),
        Grp(vm.tr(T("Account & help", "الحساب والمساعدة")), buildList {
            // The value from f.E(vm.bal) is passed as both arguments to T.
            add(Sv(d = Ic.wallet,
                label = vm.tr(T("Balance", "الرصيد")), sub = f.E(vm.bal).let { vm.tr(T(it, it)) }) { vm.tabTo("payments") })
            add(Sv(d = Ic.zap,
                label = vm.tr(T("Top up", "اشحن رصيدك")),
                sub = vm.tr(T("Vodafone Cash or InstaPay", "فودافون كاش أو إنستاباي"))) { vm.go("pay") })
            // Any unread count above zero shows the count, for example "3 new"; zero or less shows
            // the no-alerts text.
            add(Sv(d = Ic.bell,
                label = vm.tr(T("Alerts", "التنبيهات")),
                sub = if (unread > 0) vm.tr(T("$unread new", "$unread جديد"))
        else vm.tr(T("No new alerts", "مفيش تنبيهات جديدة")))
                { vm.go("notes") })
            // buildList allows this row to be inserted only when vm.chatOn is true; otherwise the
            // group has four rows.
            if (vm.chatOn) add(Sv(d = Ic.message,
                label = vm.tr(T("Ask the Lumo assistant", "اسأل مساعد لومو")),
                sub = vm.tr(T("Renewal, payment, your package and how to use the app — any time", "التجديد والدفع وباقتك وإزاي تستخدم الأبلكيشن — في أي وقت"))) { vm.go("chat") })
            add(Sv(d = Ic.headset,
                label = vm.tr(T("Support", "الدعم")),
                sub = vm.tr(T("Support, the Lumo assistant and questions", "الدعم ومساعد لومو والأسئلة")))
                { vm.go("support") })
        }),
    )
    // The padding is 20dp on the start, top and end sides and 28dp at the bottom.
    Page(vm, PaddingValues(20.dp, 20.dp, 20.dp, 28.dp)) {
        PageTitle(vm.tr(L.services))
        // Router gateway card across the full width.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
            // As the only child of the Row, weight(1f) stretches the card across the full row
            // width.
            BigBtn(vm.tr(T("Router", "الراوتر")),
                vm.tr(T("Your devices, Wi-Fi password, share the Wi-Fi, block and kids", "أجهزتك، باسورد الواي فاي، مشاركة الواي فاي، الحظر والأطفال")),
                Ic.router,
                Modifier.weight(1f)) { vm.go("router") }
        }
        // Groups are drawn in list order: internet, internet problems, then account and help, each
        // with rows spaced 10dp below its heading.
        for (g in groups) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Sm(g.title, weight = 600)
                Card(Modifier, padding = PaddingValues(vertical = 4.dp)) {
                    // Each row gets its icon, label, subtitle and callback in the order its group
                    // lists them.
                    for (sv in g.items) NavRow(sv.d, sv.label, sv.sub, sv.go)
                }
            }
        }
    }
}

/** Big tappable card — soft shadow, icon + title + subtitle. */
@Composable private fun BigBtn(title: String, sub: String, d: String, modifier: Modifier, onClick: () -> Unit) {
    // The modifier order matters. The shadow is applied before clip, so it is drawn outside the
    // rounded shape; it is 2dp in dark mode and 8dp otherwise. tap comes before padding, so the
    // 14dp inset is part of the tappable area. heightIn keeps the card at least 118dp tall.
    val c = LocalCardC.current; val shape = RoundedCornerShape(20.dp)
    Column(
        modifier.heightIn(min = 118.dp).shadow(if (c.dark) 2.dp else 8.dp, shape, ambientColor = Ref.shadow, spotColor = Ref.shadow)
            .clip(shape).background(c.card).tap(onClick = onClick).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The icon tile, title and subtitle stack vertically, 8dp apart.
        Tile(d, 46.dp, 15.dp, c.soft, c.act, iconSize = 25.dp)
        Tx(title, 15.sp, 800, c.ink, lineHeight = 20.sp)
        Tx(sub, 12.sp, 600, c.mut, lineHeight = 16.sp)
    }
}

/** A titled group of service rows. */
class Grp(val title: String, val items: List<Sv>)
