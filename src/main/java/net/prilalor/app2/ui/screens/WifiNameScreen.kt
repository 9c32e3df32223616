/*
 * Chooses the Wi-Fi name page body from vm.nmStage. The working and done stages each show one
 * card, and any other value shows two: the current name from vm.wfSsid above the input form.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Page

/** Change the Wi-Fi name: vm.nmStage is "" for the form, "working" while saving, "done" after. */
@Composable
fun WifiNameScreen(vm: Vm) {
    val c = LocalC.current
    Page(vm) {
        when (vm.nmStage) {
            "working" -> Card(padding = PaddingValues(horizontal = 20.dp, vertical = 30.dp)) { WifiNameChangingContent(c, vm)(this) }
            "done" -> Card(padding = PaddingValues(18.dp), gap = 12.dp) { WifiNameResultContent(vm, c)(this) }
            else -> {
                // SsidCardContent is invoked with no argument, unlike the other content objects,
                // which take the Card's scope through (this).
                Card(padding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) { SsidCardContent(vm, vm.wfSsid)() }
                Card(padding = PaddingValues(18.dp), gap = 12.dp) { WifiNameInputContent(vm, c)(this) }
            }
        }
    }
}
