/*
 * Shows the guest Wi-Fi screen by switching on vm.gsStage: a spinner while the router is read, the
 * GuestFields form, the GuestSaving card, or a note with a retry button. Retry sets gsStage back
 * to "" before launching loadGuest on vm.scope, so the spinner shows while the read runs.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.prilalor.app2.L
import net.prilalor.app2.NOT_OURS
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.loadGuest
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Spinner

/**
 * Guest Wi-Fi: vm.gsStage is "" while the router is read, "ready" for the form, "saving" while the
 * router applies it, and "no" when the router could not be read.
 */
@Composable
fun GuestScreen(vm: Vm) {
    val c = LocalC.current
    Page(vm) {
        // The last branch takes any stage other than "", "ready" or "saving", not only "no".
        when (vm.gsStage) {
            "" -> Column(Modifier.fillMaxWidth().padding(vertical = 60.dp), Arrangement.spacedBy(12.dp), Alignment.CenterHorizontally) {
                Spinner(26.dp, c.act, c.bar)
                Mut(vm.tr(L.readingRouter))
            }
            "ready" -> Card(padding = PaddingValues(18.dp), gap = 12.dp) { GuestFields(c, vm) }
            "saving" -> Card(padding = PaddingValues(horizontal = 20.dp, vertical = 30.dp)) { GuestSaving(c, vm) }
            else -> {
                NoteBox(vm.tr(T("Your router", "الراوتر بتاعك")), vm.tr(NOT_OURS), c.wnbg, c.wn)
                // Clearing gsStage first switches the screen to the spinner at once; loadGuest
                // then runs in a coroutine on vm.scope, outside composition.
                Btn(vm.tr(L.retry), { vm.gsStage = ""; vm.scope.launch { loadGuest(vm) } }, secondary = true, height = 46.dp, fontSize = 15.sp)
            }
        }
    }
}
