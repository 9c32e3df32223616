/*
 * Draws the router hub screen: a status card chosen from vm.rtState and vm.rtKind, followed by
 * cards of router feature rows that navigate with vm.go or start actions on vm. One flag, locked,
 * is true whenever rtState is anything other than "ok", and it controls both how each row looks
 * and what its tap does. Most rows pass their action through home, which while locked calls vm.say
 * with a reason instead of running the action. The service-account row and the reset-restore row
 * skip home and stay active in every state.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.toggleHidden
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Fixed
import net.prilalor.app2.ui.H2
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.NavRow
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.Ic

/**
 * Path strings passed to NavRow in the same argument slot as the Ic members; each one is used by
 * exactly one row below.
 */
private const val IC_BLOCK = "M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM5.6 5.6l12.8 12.8"
private const val IC_EYEOFF = "M3 3l18 18M10.6 10.6a2 2 0 0 0 2.8 2.8M9.4 5.1A9 9 0 0 1 21 12a9 9 0 0 1-1.6 2.6M6.5 6.5A9 9 0 0 0 3 12a9 9 0 0 0 9 5"
private const val IC_GUEST = "M12 12a4 4 0 1 0 0-8 4 4 0 0 0 0 8zM4 21a8 8 0 0 1 16 0"
private const val IC_MOON = "M20 14.5A8 8 0 1 1 9.5 4a6.5 6.5 0 0 0 10.5 10.5z"
private const val IC_POWER = "M12 3v9M6.3 6.3a8 8 0 1 0 11.4 0"
private const val IC_SHARE_QR = "M4 4h6v6H4zM14 4h6v6h-6zM4 14h6v6H4zM14 14h2v2h-2zM18 14h2v2M14 18v2h2M18 18h2v2h-2z"

@Composable
fun RouterScreen(vm: Vm) {
    val c = LocalC.current
    Page(vm) {
        Card(padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) {
            // Only the empty string counts as still checking and only "ok" counts as connected;
            // every other value falls to the else branch, including values that rtKind does not
            // name.
            if (vm.rtState == "") {    // still checking the router
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Spinner(18.dp, c.act, c.bar, 2.5.dp)
                    Sm(vm.tr(T("Checking your router…", "بشوف الراوتر…")))
                }
            } else if (vm.rtState == "ok") {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(12.dp).clip(CircleShape).background(Fixed.okDot))
                    Column(Modifier.weight(1f)) {
                        Tx(vm.tr(T(
                            "✓ You're on your home router — everything works",
                            "✓ انت متوصل براوتر البيت — كل المزايا شغالة")),
                            fontSize = 16.sp, weight = 800, color = c.ok)
                        run {
                            // Only non-blank parts are joined. With model "X1" and a blank SSID
                            // the line reads just "X1" with no separator. When both are blank, s
                            // is empty and the second line is skipped.
                            val s = listOf(vm.rtModel, vm.wfSsid).filter { it.isNotBlank() }.joinToString("  ·  ")
                            if (s.isNotEmpty()) Tx(s, fontSize = 13.sp, weight = 600, color = c.mut, ellipsis = true, maxLines = 1)
                        }
                    }
                }
            } else {   // nowifi / other / vpn — calm heads-up (white text on the orange panel)
                // This panel paints its own background and padding inside the Card, so its text
                // below uses the fixed white w rather than colors from c.
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                        .background(Color(0xFFF97316)).padding(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Tx("📶", fontSize = 28.sp, weight = 700)
                    Column(Modifier.weight(1f)) {
                        val w = Color.White
                        // The headline is chosen by rtKind, not rtState. The three known kinds get
                        // their own text, and any other kind, including an empty one, gets the
                        // generic not-on-home-Wi-Fi line.
                        Tx(vm.tr(when (vm.rtKind) {
                            "nowifi" -> T("You're on mobile data", "انت دلوقتي على الداتا")
                            "vpn" -> T("A VPN is on", "عندك VPN شغّال")
                            "other" -> T("Your home router isn't answering", "راوتر البيت مش بيرد")
                            else -> T("You're not on your home Wi-Fi", "انت مش متوصل بواي فاي البيت") }),
                            fontSize = 16.sp, weight = 800, color = w)
                        // "nowifi" has no branch of its own here, so it shares the else advice
                        // with unknown kinds; only "vpn" and "other" get specific steps.
                        Tx(vm.tr(when (vm.rtKind) {
                            "vpn" -> T("Turn off the VPN on your phone — it blocks reaching your home router. The features open by themselves after.",
                                                   "اقفل الـ VPN اللي على موبايلك — بيمنع الوصول لراوتر البيت. المزايا هتتفتح لوحدها بعد ما تقفله.")
                            "other" -> T("Make sure the router is on and you're on its Wi-Fi — the features open by themselves.",
                                                     "اتأكد إن الراوتر شغال وإنك على الواي فاي بتاعه — المزايا هتتفتح لوحدها.")
                            else -> T("Connect your phone to your home Wi-Fi (Skywave) and the features below open by themselves.",
                                                  "المزايا اللي تحت بتشتغل بس وإنت متوصل بواي فاي البيت (سكاي ويف). وصّل موبايلك بيه وهتتفتح لوحدها.")
                            }),
                            fontSize = 13.sp, weight = 600, color = w, lineHeight = 19.sp)
                        // rtWhy is shown only when it is non-empty and the kind is not "nowifi",
                        // capped at two lines; on mobile data it stays hidden even if it is set.
                        if (vm.rtKind != "nowifi" && vm.rtWhy.isNotEmpty()) {
                            Tx(vm.rtWhy, fontSize = 11.sp, weight = 500, color = w.copy(alpha = 0.8f), maxLines = 2)
                        }
                    }
                }
            }
        }

        // Features stay visible; while not on the home router they are dimmed
        // and a tap says why.
        val locked = vm.rtState != "ok"
        // Vertical padding in dp shared by the three NavRow cards, so changing it here changes all
        // three together.
        val f = 4f
        // Wraps an action so it runs only when unlocked. While locked, a tap calls vm.say instead:
        // the one-moment text if rtState is still empty, otherwise the connect-first text. locked
        // is read when the lambda runs, and the lambda is rebuilt each time this function
        // composes.
        fun home(on: () -> Unit): () -> Unit = {
            if (locked) vm.say(if (vm.rtState == "") T("Checking your router — one moment", "بشوف الراوتر — ثانية واحدة")
                                          else T("Connect to your home Wi-Fi (Skywave) first", "وصّل موبايلك بواي فاي البيت (سكاي ويف) الأول"))
            else on()
        }

        // Every row that goes through home also passes dim = locked, so looking dimmed and being
        // blocked stay in step. The credentials row has neither and opens "svc" in any state.
        Card(padding = PaddingValues(vertical = f.dp)) {
            NavRow(Ic.user,
                vm.tr(T("Service username & password", "اسم المستخدم وكلمة المرور للخدمة")),
                vm.tr(T("To set up a router — not the Wi-Fi", "بتوع برمجة الراوتر — مش بتوع الواي فاي")),
                { vm.go("svc") })
            NavRow(Ic.devices,
                vm.tr(T("My Wi-Fi devices", "أجهزتي على الواي فاي")),
                vm.tr(T("Who's connected now — give them names", "مين متصل دلوقتي — وسمّي أجهزتك")),
                home { vm.go("devices") }, dim = locked)
            NavRow(Ic.lock,
                vm.tr(T("Change Wi-Fi password", "تغيير باسورد الواي فاي")),
                vm.tr(T("All devices reconnect with the new one", "كل الأجهزة هتتوصل بالجديد")),
                home { vm.go("wifi") }, dim = locked)
            NavRow(Ic.wifi,
                vm.tr(T("Change Wi-Fi name", "تغيير اسم الواي فاي")),
                vm.tr(T("The name your devices see", "الاسم اللي بيظهر لأجهزتك")),
                home { vm.go("wifiname") }, dim = locked)
            NavRow(IC_SHARE_QR,
                vm.tr(T("Share the Wi-Fi", "مشاركة الواي فاي")),
                vm.tr(T("QR code and password for a guest", "كود QR والباسورد لأي ضيف")),
                home { vm.go("share") }, dim = locked)
            NavRow(IC_GUEST,
                vm.tr(T("Guest Wi-Fi", "شبكة الضيوف")),
                vm.tr(T("A separate network for visitors — on, off or edit", "شبكة لوحدها للضيوف — شغّلها أو اقفلها أو عدّلها")),
                home { vm.go("guest") }, dim = locked)
        }

        H2(vm.tr(T("Control", "التحكم")))

        Card(padding = PaddingValues(vertical = f.dp)) {
            // Every Control row is gated by home. Three rows call vm.openControl with their own
            // key ("block", "kids", "lists"), and the other two call vm.askReboot and
            // vm.toggleHidden, so none of these runs while locked.
            NavRow(IC_BLOCK,
                vm.tr(T("Block or pause a device", "حظر أو إيقاف جهاز")),
                vm.tr(T("Cut the internet on any device — back on with one tap", "اقطع النت عن أي جهاز، وارجّعه بدوسة")),
                home { vm.openControl("block") }, dim = locked)
            NavRow(IC_MOON,
                vm.tr(T("Kids: sleep time", "الأطفال: وقت النوم")),
                vm.tr(T("No internet on their devices at set times", "النت يقف على أجهزتهم في مواعيد تختارها")),
                home { vm.openControl("kids") }, dim = locked)
            // s is only the title here; the subtitle is worked out separately from the current
            // list mode.
            val s = vm.tr(T("Black & white lists", "القايمة السودا والبيضا"))
            val wf = vm.wf
            // When wf is null, wf?.mode is null too, and like any unrecognised mode it falls to
            // else, showing the generic description instead of a "Now:" line. For example, mode
            // "allow" shows the white-list text.
            val stateText = vm.tr(when (wf?.mode) {
                "disabled" -> T("Now: normal (open)", "شغّال دلوقتي: طبيعي")
                "allow" -> T("Now: the white list", "شغّال دلوقتي: القايمة البيضا")
                "deny" -> T("Now: the black list", "شغّال دلوقتي: القايمة السودا")
                else -> T("Who can join your Wi-Fi", "مين يدخل الواي فاي بتاعك")
            })
            NavRow(Ic.wifi, s, stateText,
                home { vm.openControl("lists") }, dim = locked)
            NavRow(IC_POWER,
                vm.tr(T("Restart the router", "إعادة تشغيل الراوتر")),
                vm.tr(T("The internet is back within a minute", "النت بيرجع خلال دقيقة")),
                home { vm.askReboot() }, dim = locked)
            NavRow(IC_EYEOFF, vm.tr(T("Hide the Wi-Fi name", "إخفاء اسم الشبكة")),
                vm.tr(when {
                    vm.rtHideBusy -> T("Working… the Wi-Fi restarts for a few seconds", "بيشتغل… الواي فاي هيعيد تشغيله ثواني، استنى")
                    // Comparing with true means any other value, null or false, shows the hide-it
                    // text.
                    vm.rtHidden == true -> T("Hidden now — tap to show it again", "مخفي دلوقتي — دوس تظهره تاني")
                    else -> T("Hide it from the Wi-Fi list (connected devices stay)", "اخفيه من قايمة الواي فاي (الأجهزة المتصلة بتفضل)") }),
                home { vm.toggleHidden() }, dim = locked)
        }

        // Both conditions are needed: a hidden flag left over from an earlier check produces no
        // note once the phone is off the home router.
        if (!locked && vm.rtHidden == true) {
            NoteBox(vm.tr(T("Network hidden", "الشبكة مخفية")),
                vm.tr(T(
                    "A new phone won't see the name. To connect it: Wi-Fi settings → Add network → type the name and password. Your connected devices are not affected. If one drops, re-add it the same way.",
                    "الموبايل الجديد مش هيشوف الاسم. عشان توصّله: إعدادات الواي فاي ← «إضافة شبكة» ← اكتب الاسم والباسورد. أجهزتك المتصلة مش هتتأثر، ولو واحد فصل ضيفه بنفس الطريقة.")),
                c.wnbg, c.wn, Ic.info)
        }

        // Restore is outside home and not dimmed, so it opens in every router state, including
        // while the first check is still running.
        Card(padding = PaddingValues(vertical = f.dp)) {
            NavRow(Ic.router,
                vm.tr(T("Router was reset?", "الراوتر اتعمله ريست؟")),
                vm.tr(T("One tap — we put your settings back", "بضغطة واحدة نرجّعلك إعداداتك")),
                { vm.go("rsrestore") })
        }

        // This hint is drawn in every state, locked or not, beneath all the cards.
        Sm(vm.tr(T("Pull down to check again", "اسحب لتحت عشان تشوف تاني")),
            modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
            align = TextAlign.Center)
    }
}
