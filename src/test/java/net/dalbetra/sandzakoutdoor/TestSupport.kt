package net.dalbetra.sandzakoutdoor

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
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

    /** Registers [name] (email NAME@example.org, password secret1) and verifies it; returns its token. */
    fun account(name: String, verified: Boolean = true): String {
        val token = ApiClient.json.parseToJsonElement(
            api("POST", "auth/register", """{"email":"$name@example.org","username":"$name","display_name":"$name","password":"secret1"}"""),
        ).jsonObject["token"]!!.jsonPrimitive.content
        if (verified) api("POST", "auth/verify", """{"code":"${code("$name@example.org")}"}""", token)
        return token
    }

    /** A public activity of the account behind [token] along a short climb; returns its id. */
    fun activity(token: String, title: String, startedAt: String = "2026-11-0${seq.incrementAndGet() % 9 + 1}T08:00:00Z"): String {
        val pts = (0..20).joinToString(",") { """{"t":${it * 10},"lat":${43.10 + it * 0.0009},"lng":20.5,"ele":${600 + it * 3}}""" }
        val body = """{"title":"$title","sport":"mtb","started_at":"$startedAt","elapsed_s":0,"moving_s":0,"distance_m":0,
            "elev_gain_m":0,"elev_loss_m":0,"visibility":"public","mode":"new","points":[$pts]}"""
        return ApiClient.json.parseToJsonElement(api("POST", "activities", body, token)).jsonObject["id"]!!.jsonPrimitive.content
    }

    /** Signs the app in as [name] past the Health onboarding. */
    fun signIn(name: String) {
        runBlocking { App.instance.session.login("$name@example.org", "secret1") }
        App.instance.settings.markHealthOnboardingSeen()
    }
}

/** Waits until some node shows [text] (or has it as its description). */
fun ComposeTestRule.await(text: String, timeout: Long = 10_000) = waitUntil(timeout) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() ||
        onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()
}

/** The node matching [m] in the list card that shows the text [row]: beside it, else the nearest below it. */
fun SemanticsNodeInteractionsProvider.inRow(row: String, m: SemanticsMatcher): SemanticsNodeInteraction {
    val y = onAllNodesWithText(row).onFirst().fetchSemanticsNode().boundsInRoot.center.y
    val all = onAllNodes(m)
    val nodes = all.fetchSemanticsNodes().map { it.boundsInRoot }
    val beside = nodes.indexOfFirst { y in it.top..it.bottom }
    return all[if (beside >= 0) beside else nodes.indices.filter { nodes[it].top > y }.minBy { nodes[it].top }]
}

fun SemanticsNodeInteractionsProvider.click(text: String) =
    (onAllNodesWithText(text).takeIf { it.fetchSemanticsNodes().isNotEmpty() } ?: onAllNodesWithContentDescription(text))
        .onFirst().performClick()

fun SemanticsNodeInteractionsProvider.type(label: String, text: String) =
    onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst().performTextReplacement(text)
