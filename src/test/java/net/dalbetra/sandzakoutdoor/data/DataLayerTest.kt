/*
 * Checks the data layer without any screen. It covers how HTTP failures become ApiException, how
 * snake_case JSON decodes into the models, and how a saved session is restored. serve starts a
 * throwaway local HTTP server whose handler answers every path. failure points a Repo at that
 * server, calls register, and hands back the exception it throws.
 */
package net.dalbetra.sandzakoutdoor.data

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    /**
     * Port 0 lets the system pick a free port; callers read it back from address.port.
     */
    private fun serve(port: Int, handler: (HttpExchange) -> Unit): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handler(it) }
            start()
        }

    private fun HttpExchange.reply(code: Int, body: String) {
        val bytes = body.toByteArray()
        // The length is sent before the body, so it must be the byte count rather than the
        // character count.
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    /**
     * If register returns normally, the AssertionError is not an ApiException, so it escapes and
     * fails the test. The server is stopped either way.
     */
    private fun failure(srv: HttpServer): ApiException = try {
        val repo = Repo(ApiClient.build("http://127.0.0.1:${srv.address.port}/api/"))
        runBlocking { repo.register("ana@example.org", "ana", "Ana", "secret1") }
        throw AssertionError("no failure")
    } catch (e: ApiException) { e } finally { srv.stop(0) }

    /**
     * Three cases are checked. A JSON error body gives its "error" text as message and
     * serverMessage, with code 409. A non-JSON 503 gives the formatted error_server string and no
     * serverMessage. A connection closed without an answer gives no code but a non-blank message.
     */
    @Test fun errorBodiesBecomeApiExceptions() {
        val server = failure(serve(0) { it.reply(409, """{"error":"That username is taken."}""") })
        assertEquals("That username is taken.", server.message)
        assertEquals(409, server.code)
        assertEquals("That username is taken.", server.serverMessage)

        val unreadable = failure(serve(0) { it.reply(503, "<html>down</html>") })
        assertEquals(App.instance.getString(R.string.error_server, 503), unreadable.message)
        assertEquals(503, unreadable.code)
        assertNull(unreadable.serverMessage)

        val io = failure(serve(0) { it.close() })
        assertNull(io.code)
        assertTrue(io.message!!.isNotBlank())
    }

    @Test fun snakeCaseJsonDecodesIntoModels() {
        // The "unknown" key does not make decoding fail.
        val p = ApiClient.json.decodeFromString<UserProfile>(
            """{"id":"1","username":"ana","display_name":"Ana B","followers":2,"following":1,"activities":3,
               "is_following":true,"is_me":false,"hidden_count":4,"viewer_is_moderator":true,"unknown":1}""",
        )
        assertEquals("Ana B", p.displayName)
        assertTrue(p.isFollowing && p.viewerIsModerator)
        assertEquals(4, p.hiddenCount)
        val r = ApiClient.json.decodeFromString<RouteDetail>(
            """{"id":"r","name":"Ring","sport":"mtb","distance_m":1.5,"elev_gain_m":2,
               "geom":{"type":"MultiLineString","coordinates":[[[20.1,43.1,900],[20.2,43.2]],[[20.3,43.3]]]}}""",
        )
        // The MultiLineString has two lines, and coordinates.last() is the last position [20.3,
        // 43.3]; positions may carry an elevation or not.
        assertEquals(2, r.geom!!.lines.size)
        assertEquals(listOf(20.3, 43.3), r.geom!!.coordinates.last())
    }

    @Test fun sessionSurvivesARestart() {
        val name = TestSupport.unique("ana")
        runBlocking { App.instance.session.register("$name@example.org", name, "Ana", "secret1") }
        // Clearing the token in ApiClient leaves only what the first session saved, so the new
        // Session must restore both the user and the token; the successful me call shows the token
        // was restored.
        ApiClient.setToken(null)
        val restarted = Session(App.instance)
        assertTrue(restarted.authed.value)
        assertEquals(name, restarted.user.value?.username)
        assertEquals("$name@example.org", runBlocking { ApiClient.repo.me() }.email)
    }
}
