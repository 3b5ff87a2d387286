package net.dalbetra.sandzakoutdoor

import net.dalbetra.sandzakoutdoor.stubs.AndroidKeyStoreStandIn
import net.dalbetra.sandzakoutdoor.stubs.DownloadManagerStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The app's start command (the host's part only): runs MainActivity under Robolectric with the
 * backend replacement and the host stand-ins, prints the screen as a text tree and takes
 * commands from -Dapp.commands (separated by ';') or, without it, from stdin:
 * tree | click TEXT (TEXT#N: the Nth one) | type FIELD=TEXT | swipe TEXT (left, to show a row's
 * actions) | pull (to refresh) | scroll TEXT | tapmap LAT,LNG (a tap on the map there) | pick FILE[,FILE] (answers the open file or photo
 * picker) | back | wait MS | shot NAME | quit. Screenshots go to -Dapp.out (target/run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadManagerStandIn::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    companion object {
        @JvmStatic @BeforeClass fun hosts() {
            AndroidKeyStoreStandIn.install()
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
                    "pick" -> app.pick(*arg.split(',').map { File(it.trim()) }.toTypedArray())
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
            val host = shadowOf(app.activity.application)
            generateSequence { host.nextStartedActivity }.forEach { println("host: started activity $it") }
            generateSequence { host.nextStartedService }.forEach { println("host: started service $it") }
        }
    }
}
