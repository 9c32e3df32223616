/*
 * Draws sign-in inside a DeepPanel whose header holds a drawn backdrop, the logo and the title.
 * Its body is either the sign-in form or the forgot-password flow, depending on vm.forgotOpen. The
 * sign-in form binds its fields directly to Vm properties and calls vm.autoIn or vm.login. The
 * forgot flow steps through vm.fgStage using sendForgotCode, checkForgotCode and verifyForgotCode.
 * Each sign-in button is disabled while the other's busy flag is set.
 */
package net.prilalor.app2.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.prilalor.app2.L
import net.prilalor.app2.T
import net.prilalor.app2.Vm
import net.prilalor.app2.ui.Btn
import net.prilalor.app2.ui.Card
import net.prilalor.app2.ui.ErrBox
import net.prilalor.app2.ui.Field
import net.prilalor.app2.ui.H2
import net.prilalor.app2.ui.HRow
import net.prilalor.app2.ui.LocalC
import net.prilalor.app2.ui.NoteBox
import net.prilalor.app2.ui.Sm
import net.prilalor.app2.ui.Tx
import net.prilalor.app2.ui.tap

// ═══════════════════════ SIGN IN ═══════════════════════

/** Sign-in: auto login from home, username and password, and the forgot-password flow. */
@Composable fun LoginScreen(vm: Vm) {
    val c = LocalC.current
    DeepPanel(header = {
        Box(Modifier.fillMaxWidth().height(230.dp)) {
            Canvas(Modifier.matchParentSize(), onDraw = LoginBackdropCanvas)
            Column(Modifier.align(Alignment.Center), Arrangement.spacedBy(12.dp), Alignment.CenterHorizontally) {
                LogoBox(84.dp, 66.dp, 26.dp)
                // The title is white on the dark theme and a fixed dark blue otherwise.
                Tx(vm.tr(L.signIn), 24.sp, 800, if (c.dark) Color.White else Color(0xFF0B2A6F))
            }
        }
    }) {
        // Switching vm.forgotOpen swaps the whole body, while the forgot flow's stage and fields
        // stay in vm.
        if (vm.forgotOpen) ForgotBody(vm) else SignInBody(vm)
    }
}

@Composable private fun SignInBody(vm: Vm) {
    val c = LocalC.current
    Card(gap = 8.dp) {
        // Auto login is disabled while vm.busy is set and spins on vm.busyAuto. The sign-in button
        // below uses the reverse pair, so neither can be tapped while the other is busy.
        Btn(vm.tr(if (vm.busyAuto) L.autoBusy else L.autoLogin), { vm.autoIn() }, enabled = !vm.busy, loading = vm.busyAuto,
            icon = "M3 11l9-7 9 7M5 10v10h14V10M10 20v-5h4v5")
        Sm(vm.tr(L.autoHelp), align = TextAlign.Center, modifier = Modifier.fillMaxWidth())
    }
    Canvas(Modifier.fillMaxWidth().height(22.dp), onDraw = LoginWaveCanvas)
    Sm(vm.tr(L.orManual), weight = 600, align = TextAlign.Center, modifier = Modifier.fillMaxWidth())
    Field(vm.user, { vm.user = it }, label = vm.tr(L.username), next = LoginFieldNoop)
    // The Done key on the password field calls vm.login, the same as the sign-in button.
    Field(vm.pass, { vm.pass = it }, label = vm.tr(L.password), type = if (vm.showPass) "text" else "password", onDone = { vm.login() })
    HRow(Modifier.fillMaxWidth(), gap = 4.dp) {
        Checkbox(vm.remember, { vm.remember = it })
        // Tapping the label toggles remember as well, not only the checkbox.
        Tx(vm.tr(T("Remember me", "افتكرني")), 14.sp, 600, modifier = Modifier.weight(1f).tap { vm.remember = !vm.remember })
        Tx(vm.tr(if (vm.showPass) T("Hide password", "اخفي الباسورد") else T("Show password", "اظهر الباسورد")), 14.sp, 600, c.act,
            Modifier.tap { vm.showPass = !vm.showPass })
    }
    ErrBox(vm.loginErr)
    Btn(vm.tr(if (vm.busy) L.signingIn else L.signIn), { vm.login() }, enabled = !vm.busyAuto, loading = vm.busy)
    // Opening the forgot flow copies the typed username into fgUser and clears fgErr, so the first
    // stage starts prefilled with no old error.
    Box(Modifier.fillMaxWidth().heightIn(min = 44.dp).tap { vm.fgUser = vm.user; vm.fgErr = ""; vm.forgotOpen = true }, Alignment.Center) {
        Tx(vm.tr(L.forgotHelp), 14.sp, 600, c.act, align = TextAlign.Center)
    }
}

/** Forgot password: the code goes to the account's mobile; stages "" (ask), "sent" (code), "code" (new password). */
@Composable private fun ForgotBody(vm: Vm) {
    val c = LocalC.current
    H2(vm.tr(T("Forgot your password?", "نسيت الباسورد؟")))
    // Any stage other than "" or "sent" shows the new-password fields, which covers "code".
    when (vm.fgStage) {
        "" -> {
            Sm(vm.tr(T("Write your username or mobile and we send you a code", "اكتب اليوزر أو رقم الموبايل وهنبعتلك كود")))
            Field(vm.fgUser, { vm.fgUser = it }, label = vm.tr(L.username), onDone = { vm.sendForgotCode() })
            ErrBox(vm.fgErr)
            Btn(vm.tr(T("Send the code", "ابعت الكود")), { vm.sendForgotCode() }, loading = vm.fgBusy)
        }
        "sent" -> {
            if (vm.fgMsg.isNotEmpty()) NoteBox("", vm.fgMsg)
            Field(vm.fgCode, { vm.fgCode = it }, label = vm.tr(T("The code", "الكود")), type = "number", onDone = { vm.checkForgotCode() })
            ErrBox(vm.fgErr)
            Btn(vm.tr(T("Check the code", "تأكيد الكود")), { vm.checkForgotCode() }, loading = vm.fgBusy)
            // The resend link is disabled while vm.fgBusy is set, so a code request cannot start
            // while another call is running.
            Box(Modifier.fillMaxWidth().heightIn(min = 44.dp).tap(!vm.fgBusy) { vm.sendForgotCode() }, Alignment.Center) {
                Tx(vm.tr(T("Send a new code", "ابعت كود جديد")), 14.sp, 600, c.act)
            }
        }
        else -> {
            // One show flag drives both new-password fields.
            val type = if (vm.fgShow) "text" else "password"
            Field(vm.fgNew, { vm.fgNew = it }, label = vm.tr(L.spNew), type = type)
            Field(vm.fgNew2, { vm.fgNew2 = it }, label = vm.tr(L.spAgain), type = type, onDone = { vm.verifyForgotCode() })
            Tx(vm.tr(if (vm.fgShow) T("Hide password", "اخفي الباسورد") else T("Show password", "اظهر الباسورد")), 14.sp, 600, c.act,
                Modifier.tap { vm.fgShow = !vm.fgShow })
            ErrBox(vm.fgErr)
            Btn(vm.tr(L.spSave), { vm.verifyForgotCode() }, loading = vm.fgBusy)
        }
    }
    // Going back resets fgStage to "" and clears fgErr, so reopening starts at the ask step. The
    // other fg fields keep their values.
    Box(Modifier.fillMaxWidth().heightIn(min = 44.dp).tap { vm.forgotOpen = false; vm.fgStage = ""; vm.fgErr = "" }, Alignment.Center) {
        Tx(vm.tr(T("Back to sign in", "رجوع للدخول")), 14.sp, 600, c.mut)
    }
}
