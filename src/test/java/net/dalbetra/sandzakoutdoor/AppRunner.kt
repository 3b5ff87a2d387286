package net.dalbetra.sandzakoutdoor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.performTextReplacement
import net.dalbetra.sandzakoutdoor.stubs.AndroidKeyStoreStandIn
import net.dalbetra.sandzakoutdoor.stubs.DownloadManagerStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import org.junit.BeforeClass
import org.junit.Rule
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
 * tree | click TEXT (TEXT#N: the Nth one) | type FIELD=TEXT | swipe TEXT (left, to show a row's actions) | pull (to refresh) |
 * scroll TEXT | back | wait MS | shot NAME | quit.
 * Screenshots go to -Dapp.out (target/run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadManagerStandIn::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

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
        // the device lets this app install packages (the update job)
        shadowOf(rule.activity.packageManager).setCanRequestPackageInstalls(true)
        settle()
        println(tree())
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
                    "tree" -> println(tree())
                    "click" -> node(arg).performClick()
                    "swipe" -> node(arg).performTouchInput { swipeLeft() }
                    "pull" -> rule.onAllNodes(hasScrollToNodeAction()).onFirst().performTouchInput { swipeDown() }
                    "type" -> field(arg.substringBefore('=')).performTextReplacement(arg.substringAfter('='))
                    "scroll" -> rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(arg, substring = true))
                    "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                    "wait" -> Thread.sleep(arg.toLong())
                    "shot" -> shot(arg.ifEmpty { "screen" })
                    else -> println("unknown command: $verb")
                }
                settle()
            } catch (e: Throwable) {
                println("failed: ${e.message?.lineSequence()?.first()}")
            }
        }
    }

    /** The node showing TEXT (exactly, else as a part), the Nth such for TEXT#N. */
    private fun node(arg: String): SemanticsNodeInteraction {
        val text = arg.substringBeforeLast('#')
        val n = arg.substringAfterLast('#', "1").toIntOrNull()?.minus(1) ?: 0
        val exact = rule.onAllNodes(hasText(text) or hasContentDescription(text))
        return if (exact.fetchSemanticsNodes().size > n) exact[n]
        else rule.onAllNodes(hasText(text, substring = true, ignoreCase = true) or hasContentDescription(text, substring = true, ignoreCase = true))[n]
    }

    /** The text field labelled [label], or the only one on screen. */
    private fun field(label: String) = rule.onAllNodes(hasSetTextAction() and (hasText(label, substring = true) or hasContentDescription(label)))
        .let { if (it.fetchSemanticsNodes().isNotEmpty()) it.onFirst() else rule.onNode(hasSetTextAction()) }

    /** Lets the app's background work and the UI come to rest; prints what it asked the host to start. */
    private fun settle() {
        var last = ""
        repeat(30) {
            Thread.sleep(150)
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            val app = shadowOf(rule.activity.application)
            generateSequence { app.nextStartedActivity }.forEach { println("host: started activity $it") }
            generateSequence { app.nextStartedService }.forEach { println("host: started service $it") }
            val now = runCatching { tree() }.getOrDefault("")
            if (now == last) return
            last = now
        }
    }

    private fun tree(): String = buildString {
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { append(describe(it, 0)) }
    }

    private fun describe(n: SemanticsNode, depth: Int): String = buildString {
        val c = n.config
        val parts = listOfNotNull(
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { "\"$it\"" },
            c.getOrNull(SemanticsProperties.EditableText)?.let { "[field: \"$it\"]" },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ") { "($it)" },
            c.getOrNull(SemanticsProperties.Selected)?.takeIf { it }?.let { "selected" },
            c.getOrNull(SemanticsProperties.ToggleableState)?.let { "$it" },
            "disabled".takeIf { c.contains(SemanticsProperties.Disabled) },
        )
        val show = parts.isNotEmpty()
        if (show) append("  ".repeat(depth)).append(parts.joinToString(" ")).append('\n')
        n.children.forEach { append(describe(it, if (show) depth + 1 else depth)) }
    }

    /** Draws every window (the activity, then any dialog) into NAME.png, NAME-2.png, ... */
    private fun shot(name: String) = rule.runOnUiThread {
        val wm = WindowManagerGlobal.getInstance()
        wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it.width > 0 }.forEachIndexed { i, v ->
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            val f = File(out, if (i == 0) "$name.png" else "$name-${i + 1}.png")
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved ${f.path}")
        }
    }
}
