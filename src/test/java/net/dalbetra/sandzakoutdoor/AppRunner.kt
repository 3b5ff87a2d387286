package net.dalbetra.sandzakoutdoor

import android.Manifest
import android.app.Service
import android.location.Location
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import androidx.health.connect.client.records.ExerciseSessionRecord
import net.dalbetra.sandzakoutdoor.stubs.AndroidKeyStoreStandIn
import net.dalbetra.sandzakoutdoor.stubs.DownloadManagerStandIn
import net.dalbetra.sandzakoutdoor.stubs.HealthConnectStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.system.exitProcess

/**
 * The app's start command (the host's part only): runs MainActivity under Robolectric with the
 * backend replacement and the host stand-ins, prints the screen as a text tree and takes
 * commands from -Dapp.commands (separated by ';') or, without it, from stdin:
 * tree | click TEXT (TEXT#N: the Nth one) | type FIELD=TEXT | swipe TEXT (left, to show a row's
 * actions) | pull (to refresh) | scroll TEXT | tapmap LAT,LNG (a tap on the map there) | gps LAT,LNG (a fix of the device's GPS) | pick FILE[,FILE] (answers the open file or photo
 * picker) | allow, deny (answers a permission request) | watch TYPE,MINUTES[,route][,hr][,lengths=N][,distance=M]
 * (a watch's session put into Health Connect) | back | wait MS | shot NAME | quit. Screenshots go to -Dapp.out (target/run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadManagerStandIn::class, HealthConnectStandIn::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    companion object {
        @JvmStatic @BeforeClass fun hosts() {
            AndroidKeyStoreStandIn.install()
            HealthConnectStandIn.install()
            Backend.start()
        }

        @JvmStatic fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppRunner::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }

    private val out = File(System.getProperty("app.out") ?: "target/run").apply { mkdirs() }

    @Test fun run() {
        val app = AppDriver()
        // the device lets this app install packages (the update job)
        shadowOf(app.activity.packageManager).setCanRequestPackageInstalls(true)
        // and has given it the location and notification permissions
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        // and Health Connect with its own screen
        HealthConnectStandIn.settingsScreen(app.activity)
        // the services the app starts, run by the host as they are started
        val services = HashMap<String, ServiceController<out Service>>()
        var fixTime = System.currentTimeMillis()
        var lastFix: Location? = null
        var speech: TextToSpeech? = null
        var permissionRequest: Any? = null
        // the watch's sessions, one before the other, the last ended an hour ago
        var watchEnd = Instant.now().minus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MINUTES)
        app.settle()
        println(app.tree())
        val scripted = System.getProperty("app.commands")?.takeIf { it.isNotBlank() }
        val commands = scripted?.split(';')?.asSequence() ?: generateSequence { readlnOrNull() }
        for (raw in commands) {
            val line = raw.trim()
            if (line.isEmpty()) continue
            println("> $line")
            val verb = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            try {
                when (verb) {
                    "quit" -> return
                    "tree" -> println(app.tree())
                    "click" -> app.click(arg.substringBeforeLast('#'), (arg.substringAfterLast('#', "1").toIntOrNull() ?: 1) - 1)
                    "type" -> app.type(arg.substringBefore('='), arg.substringAfter('='))
                    "swipe" -> app.swipe(arg)
                    "pull" -> app.pull()
                    "scroll" -> app.scrollTo(arg)
                    "tapmap" -> app.tapMap(arg.substringBefore(',').trim().toDouble(), arg.substringAfter(',').trim().toDouble())
                    "gps" -> {
                        // 5 s after the last fix, and never before the app's own clock (a recording starts on it)
                        fixTime = maxOf(fixTime + 5_000, System.currentTimeMillis())
                        val fix = Location(LocationManager.GPS_PROVIDER).apply {
                            latitude = arg.substringBefore(',').trim().toDouble(); longitude = arg.substringAfter(',').trim().toDouble()
                            accuracy = 5f; time = fixTime; elapsedRealtimeNanos = fixTime * 1_000_000
                            // a receiver reports its speed: here the distance from the last fix over the 5 s
                            speed = lastFix?.let { it.distanceTo(this) / 5f } ?: 0f
                        }
                        lastFix = fix
                        shadowOf(app.activity.application.getSystemService(LocationManager::class.java)).simulateLocation(fix)
                    }
                    "pick" -> app.pick(*arg.split(',').map { File(it.trim()) }.toTypedArray())
                    "allow", "deny" -> app.permit(verb == "allow")
                    "watch" -> {
                        val p = arg.split(',').map { it.trim() }
                        fun number(key: String) = p.firstOrNull { it.startsWith("$key=") }?.substringAfter('=')
                        val type = ExerciseSessionRecord.EXERCISE_TYPE_STRING_TO_INT_MAP[p[0]] ?: error("no such exercise type: ${p[0]}")
                        TestSupport.watchSession(type, null, p[1].toInt(), route = "route" in p, hr = "hr" in p,
                            lengths = number("lengths")?.toInt() ?: 0, distanceM = number("distance")?.toDouble() ?: 0.0, end = watchEnd)
                        watchEnd = watchEnd.minusSeconds(p[1].toLong() * 60 + 600)
                    }
                    "back" -> app.back()
                    "wait" -> app.pass(arg.toLong())
                    "shot" -> app.shot(out, arg.ifEmpty { "screen" }).forEach { println("saved ${it.path}") }
                    else -> println("unknown command: $verb")
                }
                app.settle()
            } catch (e: Throwable) {
                println("failed: ${e.message?.lineSequence()?.first()}")
            }
            // what the app asked the host to open
            shadowOf(app.activity).lastRequestedPermission?.takeIf { it !== permissionRequest }?.let {
                permissionRequest = it
                println("host: asks for ${it.requestedPermissions.joinToString()} (allow or deny)")
            }
            val host = shadowOf(app.activity.application)
            generateSequence { host.nextStartedActivity }.forEach { println("host: started activity $it") }
            generateSequence { host.nextStartedService }.forEach { intent ->
                println("host: started service $intent")
                @Suppress("UNCHECKED_CAST") val type = Class.forName(intent.component!!.className) as Class<Service>
                val service = services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }
                service.withIntent(intent).startCommand(0, 1)
                if (shadowOf(service.get()).isStoppedBySelf) services.remove(type.name)?.destroy()
            }
            // the device's speech engine: ready once created, and what it says
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { tts ->
                if (tts !== speech) { speech = tts; shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) }
                shadowOf(tts).lastSpokenText?.let { println("host: spoke \"$it\"") }
                shadowOf(tts).clearLastSpokenText()
            }
        }
    }
}
