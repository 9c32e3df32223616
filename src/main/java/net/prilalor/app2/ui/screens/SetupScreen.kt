/*
 * Renders the router setup flow as one composable that chooses its content from the string in
 * vm.suStage. The two working stages show a spinner with a stage-specific title. "join" and "done"
 * each hand their card to another composable. Every other stage shows the setup card, then a probe
 * card or a warning note picked by a second check of the stage. The local openWifi lambda is
 * shared by the setup card and the join step. The screen never assigns suStage itself; it only
 * reads vm fields and calls vm.setupLine and vm.launchDialer.
 */
package net.prilalor.app2.ui.screens

import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.LocalC as localC
import net.prilalor.app2.ui.Ic

@Composable fun SetupScreen(vm: Vm) {
  val c = localC.current
  val ctx = LocalContext.current

  // Opens the Wi-Fi panel where available, falling back to the plain Wi-Fi settings.
  val openWifi = {
    val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
    else Intent(Settings.ACTION_WIFI_SETTINGS)
    try {
      // FLAG_ACTIVITY_NEW_TASK is added because ctx comes from LocalContext and may not be an
      // Activity, and starting an activity from a non-Activity context without this flag throws.
      ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Throwable) {
      // If the first launch fails, for example because no activity handles the panel intent, the
      // plain Wi-Fi settings screen is tried once more. A second failure is swallowed, so the tap
      // then does nothing instead of crashing.
      try {
        ctx.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      } catch (e: Throwable) {
      }
    }
  }

  Page(vm) {
    when (vm.suStage) {
      "working", "working2" -> {
        // Only "working" gets the Wi-Fi password title. "working2", the other value that reaches
        // this branch, gets the service-login title.
        val title = if (vm.suStage == "working") T("Putting a password on the Wi-Fi…","بحط باسورد للواي فاي…") else T("Putting your service login on the router…","بحط بيانات الخدمة على الراوتر…")
        Card(padding = PaddingValues(horizontal = 20.dp, vertical = 30.dp)) {
          Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Spinner(size = 34.dp, color = c.act, track = c.bar, stroke = 3.5.dp)
            Tx(vm.tr(title), fontSize = 18.sp, weight = 800, align = TextAlign.Center)
            Mut(vm.tr(T("Don't close the app — about a minute","ما تقفلش التطبيق — حوالي دقيقة")), align = TextAlign.Center)
          }
        }
      }
      "join" -> Card(padding = PaddingValues(18.dp), gap = 12.dp) {
        // The named onSetup callback runs vm.setupLine(), while the trailing lambda passed as the
        // last argument opens the Wi-Fi screen.
        SetupWifiStep(vm, c, onSetup = { vm.setupLine() }) { openWifi() }
      }
      "done" -> Card(padding = PaddingValues(18.dp), gap = 12.dp) {
        RouterDoneContent(vm, c)
      }
      else -> {
        Card(padding = PaddingValues(18.dp), gap = 10.dp) {
          // SetupCardContent returns a function, which is called here with the card's own scope as
          // its argument.
          SetupCardContent(vm, openWifi, c)(this)
        }
        // suProbe is read once into a local, so the null check below and the card see the same
        // value. In "ready" with a null probe, only the setup card is shown.
        val probe = vm.suProbe
        // Stages not listed here fall to Unit and show only the setup card above.
        when (vm.suStage) {
          "ready" -> probe?.let {
            Card(padding = PaddingValues(18.dp), gap = 12.dp) {
              with(SetupColumnContent(vm, c, it)) { invoke() }
            }
          }
          "cables" -> NoteBox(vm.tr(T("A cable is still plugged in","لسه في كابل متوصل")),
            vm.tr(T("Unplug every cable from the router (the internet cable too) and check again. Setting it up with a cable in can disturb the neighbours' internet.","شيل كل الكابلات من الراوتر (حتى كابل النت) وافحص تاني. البرمجة والكابل متوصل ممكن تبوّظ النت عند الجيران.")),
            c.erbg, c.er, Ic.alert)
          "other" -> NoteBox(vm.tr(T("This isn't your router","ده مش الراوتر بتاعك")),
            vm.tr(T("This router has another customer's login on it — I won't touch it. Call support.","الراوتر ده عليه بيانات عميل تاني — مش هغيّر فيه حاجة. كلّم الدعم.")),
            c.erbg, c.er, Ic.alert)
          "nowifi" -> {
            NoteBox(vm.tr(T("I can't find the router","مش لاقي الراوتر")),
              vm.tr(T("Make sure your phone is on the router's Wi-Fi, then check again.","اتأكد إن موبايلك متوصل بشبكة الراوتر، وافحص تاني.")),
              c.wnbg, c.wn, Ic.wifi)
            // Shown only when there is error text, so an empty suErr adds no blank line under the
            // note.
            if (vm.suErr.isNotEmpty()) Sm(vm.suErr)
          }
          "noports" -> {
            NoteBox(vm.tr(T("Can't check the cables","مش قادر أتأكد من الكابلات")),
              vm.tr(T("This router doesn't tell which ports have a cable, so I can't start safely. Call support and we'll set it up for you.","الراوتر ده ما بيقولش البورتات اللي فيها كابل، فمش هقدر أبدأ بأمان. كلّم الدعم وهنبرمجهولك.")),
              c.wnbg, c.wn, Ic.alert)
            // Of all the stages, only "noports" offers a button that calls vm.launchDialer().
            Btn(vm.tr(T("Call support","كلّم الدعم")), { vm.launchDialer() }, icon = Ic.headset)
          }
          else -> Unit
        }
      }
    }
  }
}
