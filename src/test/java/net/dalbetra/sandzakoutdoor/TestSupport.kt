package net.dalbetra.sandzakoutdoor

import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.stubs.AndroidKeyStoreStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.atomic.AtomicInteger

/** What every test needs before the app starts (the Keystore stand-in and the backend replacement), and a few moves. */
object TestSupport {
    private val seq = AtomicInteger()
    private val http = OkHttpClient()

    fun start() {
        AndroidKeyStoreStandIn.install()
        Backend.start(staff = mapOf("root" to "superadmin", "boss" to "admin", "mod" to "editor"))
    }

    /** A username no other test has taken. */
    fun unique(prefix: String) = "$prefix${System.nanoTime() % 1_000_000}${seq.incrementAndGet()}"

    /** The last verification code the backend printed for [email]. */
    fun code(email: String): String = Backend.log.last { "for $email:" in it }.substringAfterLast(' ')

    /** Calls the backend as another client would (to set up what other users did); returns the body. */
    fun api(method: String, path: String, body: String? = null, token: String? = null): String {
        val req = Request.Builder().url("${Backend.baseUrl}/api/$path")
            .method(method, body?.toRequestBody("application/json".toMediaType()) ?: if (method == "GET" || method == "DELETE") null else ByteArray(0).toRequestBody())
            .apply { token?.let { header("Authorization", "Bearer $it") } }.build()
        return http.newCall(req).execute().use { it.body!!.string() }
    }

    private fun field(json: String, key: String) = ApiClient.json.parseToJsonElement(json).jsonObject[key]!!.jsonPrimitive.content

    /** Registers [name] (email NAME@example.org, password secret1) and verifies it; returns its token. */
    fun account(name: String, verified: Boolean = true): String {
        val token = field(api("POST", "auth/register", """{"email":"$name@example.org","username":"$name","display_name":"$name","password":"secret1"}"""), "token")
        if (verified) api("POST", "auth/verify", """{"code":"${code("$name@example.org")}"}""", token)
        return token
    }

    /** The token of [name]: a new account the first time, else a sign-in. */
    fun token(name: String): String = if (Backend.store.users.values.none { it.username == name }) account(name)
        else field(api("POST", "auth/login", """{"email":"$name@example.org","password":"secret1"}"""), "token")

    /** A public activity of the account behind [token] along a short climb; returns its id. */
    fun activity(token: String, title: String, startedAt: String = "2026-11-0${seq.incrementAndGet() % 9 + 1}T08:00:00Z"): String {
        val pts = (0..20).joinToString(",") { """{"t":${it * 10},"lat":${43.10 + it * 0.0009},"lng":20.5,"ele":${600 + it * 3}}""" }
        val body = """{"title":"$title","sport":"mtb","started_at":"$startedAt","elapsed_s":0,"moving_s":0,"distance_m":0,
            "elev_gain_m":0,"elev_loss_m":0,"visibility":"public","mode":"new","points":[$pts]}"""
        return field(api("POST", "activities", body, token), "id")
    }

    /** A route of [token]'s owner along the line [activity] rides (43.10 to 43.118 N at 20.5 E); returns its id. */
    fun route(token: String, name: String): String {
        val pts = (0..20).joinToString(",") { """{"lat":${43.10 + it * 0.0009},"lng":20.5,"ele":${600 + it * 3}}""" }
        return field(api("POST", "routes", """{"name":"$name","sport":"mtb","source":"drawn","points":[$pts]}""", token), "id")
    }

    /** [me] signed in, on the board of route [name] (from the Ranking tab). */
    fun board(me: String, name: String): AppDriver {
        TestSupport.signIn(me)
        return AppDriver().apply {
            click("Ranking")
            click("Routes")
            click(name)
            await("Export GPX / FIT")
        }
    }

    /** Signs the app in as [name] past the Health onboarding. */
    fun signIn(name: String) {
        runBlocking { App.instance.session.login("$name@example.org", "secret1") }
        App.instance.settings.markHealthOnboardingSeen()
    }
}

/**
 * The node showing [text] within the list card that shows [row]: beside that text, else the
 * nearest below it (a card's kudos under its title, its swipe actions beside it).
 */
fun AppDriver.inRow(row: String, text: String): Pair<View, SemanticsNode> {
    val y = find(row)!!.second.boundsInWindow.center.y
    val all = nodes().filter { (_, n) -> text in n.config.toString() }
    return all.firstOrNull { y in it.second.boundsInWindow.top..it.second.boundsInWindow.bottom }
        ?: all.filter { it.second.boundsInWindow.top > y }.minBy { it.second.boundsInWindow.top }
}
