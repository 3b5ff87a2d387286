package net.dalbetra.sandzakoutdoor

import android.content.pm.PackageInfo
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseLap
import androidx.health.connect.client.records.ExerciseRoute
import androidx.health.connect.client.records.ExerciseSegment
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Length
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.stubs.AndroidKeyStoreStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import net.dalbetra.sandzakoutdoor.stubs.backend.Req
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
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

    /**
     * Puts into Health Connect, as a watch's app does, a session of [type] and [minutes] that ended
     * at [end], with a fix a minute 150 m north of the last from 43.10 N 20.5 E ([route]), a
     * heart rate rising from 120 bpm ([hr]), [lengths] freestyle lengths of a 25 m pool, or a
     * distance of its own ([distanceM]).
     */
    fun watchSession(type: Int, title: String?, minutes: Int, route: Boolean = false, hr: Boolean = false, lengths: Int = 0, distanceM: Double = 0.0,
                     end: Instant = Instant.now().minus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS)) {
        val start = end.minusSeconds(minutes * 60L)
        fun at(minute: Int) = start.plusSeconds(minute * 60L)
        val watch = Metadata.autoRecorded(Device(type = Device.TYPE_WATCH))
        val records = mutableListOf<Record>(ExerciseSessionRecord(start, null, end, null, watch, type, title, null,
            segments = (0 until lengths).map { ExerciseSegment(at(it), at(it + 1), ExerciseSegment.EXERCISE_SEGMENT_TYPE_SWIMMING_FREESTYLE, 20) },
            laps = if (lengths > 0) listOf(ExerciseLap(start, end, Length.meters(25.0))) else emptyList(),
            exerciseRoute = if (route) ExerciseRoute((0 until minutes).map { ExerciseRoute.Location(at(it), 43.10 + it * 0.00135, 20.5, altitude = Length.meters(600.0 + it)) }) else null))
        if (hr) records += HeartRateRecord(start, null, end, null, (0 until minutes).map { HeartRateRecord.Sample(at(it), 120L + it) }, watch)
        if (distanceM > 0) records += DistanceRecord(start, null, end, null, Length.meters(distanceM), watch)
        runBlocking { HealthConnectClient.getOrCreate(App.instance).insertRecords(records) }
    }

    /** Gives the app [permissions] as the system does: its checks pass, and its package's record (where Health Connect's client looks) shows them. */
    fun grant(vararg permissions: String) {
        val app = App.instance
        shadowOf(app).grantPermissions(*permissions)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            requestedPermissions!!.forEachIndexed { i, p -> if (p in permissions) requestedPermissionsFlags!![i] = requestedPermissionsFlags!![i] or PackageInfo.REQUESTED_PERMISSION_GRANTED }
        }
    }

    /**
     * A slow answer: the backend holds back the first request that [held] picks, which [first]
     * sends, until [then] has run once it has come; after that, it goes out.
     */
    fun slowAnswer(app: AppDriver, held: (Req) -> Boolean, first: () -> Unit, then: () -> Unit) {
        val arrived = CountDownLatch(1)
        val gate = CountDownLatch(1)
        Backend.before = { if (arrived.count > 0 && held(it)) { arrived.countDown(); gate.await(10, TimeUnit.SECONDS) } }
        try {
            first()
            repeat(100) { if (arrived.count > 0) app.pass(100) }
            then()
        } finally {
            Backend.before = {}
            gate.countDown()
        }
        app.pass(1000)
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
