/*
 * Drives sign-in from a signed-out app. Text fields are found by the label in their text, and the
 * tests check the current screen, the "lastUser" preference and the stub's stored passwords. The
 * error test points the portal base at a closed local port and recreates the activity, then puts
 * the base back so that the retry reaches the stub again. Forgot-password reads its code from
 * PortalStub, and the first-password case uses the account "mona", which lands on "setpass" after
 * signing in.
 */
package net.prilalor.app2

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import java.net.ServerSocket
import net.prilalor.app2.stubs.PortalStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Start, sign in, auto login, forgot password and the first password, from a signed-out start. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    /**
     * With no account given, each test starts on the login screen.
     */
    @get:Rule val app = AppRule()

    /**
     * Matches the editable node whose text contains the translated label, so the label must stay
     * inside the field's text.
     */
    private fun field(label: T) = app.compose.onNode(hasSetTextAction() and hasText(app.vm.tr(label), substring = true))
    private fun type(label: T, text: String) = field(label).performTextReplacement(text)
    private fun signIn(user: String, password: String) {
        // The IME action on the password field submits the form, with no button tap.
        type(L.username, user); type(L.password, password); field(L.password).performImeAction()
    }

    @Test fun startShowsLoginAndAnErrorRetries() {
        app.until { app.vm.cur == "login" }
        val base = System.getProperty("portal.base")
        // The port comes from a socket that is closed right away, so nothing listens there and
        // each portal request fails.
        System.setProperty("portal.base", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try {
            app.compose.activityRule.scenario.recreate()
            app.until { app.vm.cur == "err" }
            app.waitText(NO_NET)
        } finally { System.setProperty("portal.base", base) }
        app.compose.onNodeWithText(app.vm.tr(L.retry)).performClick()
        app.until { app.vm.cur == "login" }
    }

    @Test fun wrongPasswordShowsThePortalMessageAndKeepsIt() {
        app.until { app.vm.cur == "login" }
        signIn("ahmed", "nope12")
        app.waitText("اليوزر أو الباسورد غلط")
        // A failed sign-in keeps the typed password in the view model.
        assertEquals("nope12", app.vm.pass)
        type(L.password, "home2024"); field(L.password).performImeAction()
        app.until { app.vm.cur == "home" && app.vm.me != null }
        // A successful sign-in saves the user name as lastUser.
        assertEquals("ahmed", app.vm.ui.getString("lastUser", ""))
    }

    @Test fun autoLoginFromHomeForgetsAnUnrememberedUser() {
        app.until { app.vm.cur == "login" }
        app.vm.ui.edit().putString("lastUser", "ahmed").commit()
        // Toggling Remember me before auto login makes that login drop the saved lastUser.
        app.click(app.vm.tr(T("Remember me", "افتكرني")))
        app.click(app.vm.tr(L.autoLogin))
        app.until { app.vm.cur == "home" && app.vm.me != null }
        assertEquals("ahmed", str(app.vm.me, "username"))
        assertFalse(app.vm.ui.contains("lastUser"))
    }

    @Test fun forgotPasswordWithTheSentCodeSetsANewOne() {
        app.until { app.vm.cur == "login" }
        app.click(app.vm.tr(L.forgotHelp))
        type(L.username, "ahmed")
        app.click(app.vm.tr(T("Send the code", "ابعت الكود")))
        app.until { app.vm.fgStage == "sent" }
        val code = T("The code", "الكود")
        type(code, "000000"); field(code).performImeAction()
        // A wrong code shows the error and leaves the stage at "sent".
        app.waitText("الكود غلط")
        type(code, PortalStub.forgotCode("ahmed")!!); field(code).performImeAction()
        app.until { app.vm.fgStage == "code" }
        type(L.spNew, "fresh2025"); type(L.spAgain, "fresh2025")
        app.click(app.vm.tr(L.spSave))
        app.until { app.vm.cur == "home" && app.vm.me != null }
        // The new password reaches the stub's account, and the app goes straight to home.
        assertEquals("fresh2025", PortalStub.state.accounts["ahmed"]!!.str("password"))
    }

    @Test fun firstPasswordMustMatchThenReachesHome() {
        app.until { app.vm.cur == "login" }
        signIn("mona", "480615")
        app.until { app.vm.cur == "setpass" }
        app.waitText("Tal2a 40")
        // Signing out from setpass clears the local session; the next sign-in lands on setpass
        // again.
        app.click(app.vm.tr(L.signOut))
        app.until { app.vm.cur == "login" }
        assertFalse(app.vm.api.hasSession())
        signIn("mona", "480615")
        app.until { app.vm.cur == "setpass" }
        type(L.spNew, "mona2025"); type(L.spAgain, "mona2026")
        app.click(app.vm.tr(L.spSave))
        // Mismatched passwords are refused before anything is saved.
        app.waitText(app.vm.tr(T("The two passwords don't match", "الباسوردين مش زي بعض")))
        type(L.spAgain, "mona2025")
        app.click(app.vm.tr(L.spSave))
        app.until { app.vm.cur == "home" && app.vm.me != null }
        assertEquals("mona2025", PortalStub.state.accounts["mona"]!!.str("password"))
    }
}
