package net.prilalor.app2

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): the portal stand-in, then MainActivity under Robolectric pointed at it.
 * Writes what the screen shows to target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val app = AppRule()

    @Test fun startShowsTheLoginScreen() {
        app.until { app.vm.cur == "login" }
        app.waitText(app.vm.tr(L.username))
        app.png(File("target/start.png"))
        println("Screen texts:\n" + app.texts().joinToString("\n"))
        assertEquals(listOf("login"), app.vm.stack)
    }
}
