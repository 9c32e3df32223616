/*
 * Checks Api's HTTP handling against a com.sun HttpServer on a free loopback port. The server's
 * one context answers by the path after /api/portal/ and records each request's Cookie header.
 * Each test gets a fresh server, whose address is put in the portal.base system property before
 * the test and cleared after it. One test follows a Set-Cookie from login into a second Api; the
 * other checks how 403, 500 and array replies come back.
 */
package net.prilalor.app2

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Api's transport against a loopback HTTP server: cookies, error replies and odd bodies. */
@RunWith(RobolectricTestRunner::class)
class ApiTransportTest {
    private lateinit var server: HttpServer
    /**
     * One entry per request in arrival order, or an empty string when no Cookie header came, so
     * last() is the newest request.
     */
    private val seenCookies = mutableListOf<String>()

    @Before fun start() {
        // Port 0 lets the system pick a free port, which is read back from server.address once the
        // server has started.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/portal/") { ex ->
            seenCookies += ex.requestHeaders.getFirst("Cookie") ?: ""
            val (code, body) = when (ex.requestURI.path.removePrefix("/api/portal/")) {
                "me" -> 200 to """{"username":"u1"}"""
                "login" -> { ex.responseHeaders.add("Set-Cookie", "snme=abc; Path=/"); 200 to """{"ok":true}""" }
                "locked" -> 403 to """{"error":"set your password","must_set":true}"""
                "list" -> 200 to """[1,2]"""
                else -> 500 to "oops"
            }
            val b = body.toByteArray()
            // The length is the byte count, not the character count, and must be sent before the
            // body is written.
            ex.sendResponseHeaders(code, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        server.start()
        System.setProperty("portal.base", "http://127.0.0.1:${server.address.port}")
    }

    @After fun stop() {
        server.stop(0)
        System.clearProperty("portal.base")
    }

    @Test fun cookiesArePersistedAndSentBack() = runBlocking {
        val ctx = RuntimeEnvironment.getApplication()
        Api(ctx).apply { clearCookies() }.call("login", org.json.JSONObject())
        // A new client reads the saved cookie and sends it.
        val again = Api(ctx)
        assertTrue(again.hasSession())
        assertEquals("u1", again.call("me").str("username"))
        // Only name=value comes back; the Path attribute from the Set-Cookie header is not echoed.
        assertEquals("snme=abc", seenCookies.last())
        again.clearCookies()
        assertTrue(!Api(ctx).hasSession())
    }

    @Test fun errorRepliesBecomeApiErrorsAndOddBodiesEmptyObjects() = runBlocking {
        val api = Api(RuntimeEnvironment.getApplication())
        try {
            api.call("locked"); fail()
        } catch (e: ApiError) {
            assertEquals(403, e.code); assertEquals("set your password", e.message); assertTrue(e.mustSet)
        }
        try {
            api.call("broken"); fail()
        } catch (e: ApiError) {
            assertEquals(500, e.code); assertEquals(GENERIC, e.message)
        }
        assertEquals(0, api.call("list").length())
    }
}
