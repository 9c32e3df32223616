package net.prilalor.app2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.Duration
import androidx.compose.ui.test.onFirst
import androidx.work.Configuration
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.runBlocking
import net.prilalor.app2.stubs.PortalStub
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: starts the portal stand-in (fresh seed), optionally signs a user in the way the app
 * keeps a session (the saved `snme` cookie), then launches MainActivity as the app does.
 */
class AppRule(private val user: String? = null, private val password: String? = null) : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()

    private val stub = object : ExternalResource() {
        override fun before() {
            PortalStub.start(); PortalStub.reset()
            // The host's part: on a phone androidx.startup initializes WorkManager (manifest).
            try {
                WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
            } catch (_: IllegalStateException) {
            }
            if (user != null) runBlocking {
                Api(RuntimeEnvironment.getApplication())
                    .call("login", JSONObject().put("Username", user).put("Password", password))
            }
        }
    }

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(stub).around(compose).apply(base, description)

    val activity: MainActivity get() = compose.activity
    val vm: Vm get() = MainActivity::class.java.getDeclaredField("viewModel").let { it.isAccessible = true; it.get(activity) as Vm }

    /**
     * Waits (up to [ms] of real time) until [cond] holds, letting the app's network calls run and
     * its clock move on, so that its delays end.
     */
    fun until(ms: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            compose.waitForIdle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("not reached in $ms ms; the screen shows ${texts()}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Texts on screen, in order. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            n.children.forEach { walk(it) }
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }

    fun shows(text: String) = texts().any { it.contains(text) }
    fun waitText(text: String, ms: Long = 10_000) = until(ms) { shows(text) }
    /**
     * Waits for, then taps, the first node showing [text] (all of it when [exact]) through the
     * click action of the node or its nearest clickable parent, scrolling it into view first where
     * it can. A click action, not a touch: the assistant button wanders over the screen and would
     * catch touches.
     */
    fun click(text: String, exact: Boolean = false) {
        fun all() = compose.onAllNodesWithText(text, substring = !exact, useUnmergedTree = true)
        until { all().fetchSemanticsNodes().isNotEmpty() }
        val n = all().onFirst()
        try { n.performScrollTo() } catch (_: AssertionError) { }
        var node: SemanticsNode? = n.fetchSemanticsNode()
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        val onClick = node?.config?.getOrNull(SemanticsActions.OnClick)?.action
        if (onClick != null) compose.runOnIdle { onClick() } else n.performClick()
        compose.waitForIdle()
    }

    /** Draws the window into a PNG file. */
    fun png(file: File) {
        shadowOf(Looper.getMainLooper()).idle()
        val v = activity.window.decorView
        val b = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        file.parentFile?.mkdirs()
        file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
