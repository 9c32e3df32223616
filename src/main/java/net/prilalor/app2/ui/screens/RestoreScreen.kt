/*
 * Routes the restore flow through one when on vm.rsStage, and each branch only reads vm state.
 * Card bodies come from RestoreReadyContent, RestoreWorkingContent and RestoreDoneContent. Stage
 * changes come from vm through restoreGo and restoreLoad, and from the retry button here. Any
 * stage value not listed, such as err, falls through to the error branch.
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
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.restoreLoad
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.Mut
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Page
import net.prilalor.app2.ui.Spinner
import net.prilalor.app2.ui.Ic

/**
 * "Router was reset": puts the saved router settings back. vm.rsStage picks the view: "" while the
 * saved copy loads, ready (start), working, done, nobak (no saved copy) or err.
 */
@Composable
fun RestoreScreen(vm: Vm) {
    val c = LocalC.current
    Page(vm) {
        when (vm.rsStage) {
            "" -> Column(Modifier.fillMaxWidth().padding(vertical = 60.dp), Arrangement.spacedBy(12.dp), Alignment.CenterHorizontally) {
                Spinner(26.dp, c.act, c.bar)
                Mut(vm.tr(T("Looking for your saved settings…", "بدوّر على إعداداتك المحفوظة…")))
            }
            "ready" -> Card(padding = PaddingValues(18.dp), gap = 12.dp) { RestoreReadyContent(vm, c) }
            "working" -> Card(padding = PaddingValues(horizontal = 20.dp, vertical = 30.dp)) { RestoreWorkingContent(c, vm) }
            "done" -> {
                // RestoreDoneContent is a function object, so it is built first and then invoked
                // with the Card's ColumnScope through (this).
                Card(padding = PaddingValues(18.dp), gap = 12.dp) { RestoreDoneContent(vm, c)(this) }
                // "Press the button again" in the unconfirmed result means this one.
                if (vm.rsProbably) Btn(vm.tr(L.retry), RestoreGoAction(vm), secondary = true, height = 46.dp, fontSize = 15.sp)
            }
            "nobak" -> {
                NoteBox(vm.tr(T("No saved copy", "مفيش نسخة محفوظة")),
                    vm.tr(T("We have no saved copy of your router's settings. Set it up from scratch instead.", "مفيش عندنا نسخة محفوظة من إعدادات راوترك. برمجه من الأول بدلها.")),
                    c.wnbg, c.wn, Ic.info)
                // With no saved copy, the only way forward is the setup route.
                Btn(vm.tr(T("Set up the router", "برمج الراوتر")), { vm.go("setup") })
            }
            else -> {
                // Any stage other than the named ones lands here, with rsErr as the message.
                ErrBox(vm.rsErr)
                // Retry first resets rsStage to "" and clears rsErr, so the loading spinner
                // replaces the error at once. restoreLoad then runs on vm.scope, not inside the
                // click handler.
                Btn(vm.tr(L.retry), { vm.rsStage = ""; vm.rsErr = ""; vm.scope.launch { vm.restoreLoad() } }, secondary = true, height = 46.dp, fontSize = 15.sp)
            }
        }
    }
}
