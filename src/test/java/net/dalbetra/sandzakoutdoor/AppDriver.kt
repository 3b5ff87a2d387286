package net.dalbetra.sandzakoutdoor

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.core.content.FileProvider
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiFrameClock
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Drives the app as a user on a device would, under Robolectric: MainActivity runs with its real
 * dispatchers, a finger is a MotionEvent on the window, and time passes for the UI's clock and
 * the app's background work alike. The start command and the tests both use it.
 */
class AppDriver {
    init {
        // As the compose test rule does: an animation that runs forever (the record tab's pulse,
        // a spinner) is held still, so the looper that Robolectric drives comes to rest; and the
        // UI's frames come from this test's Choreographer (Robolectric makes a new one per test,
        // while compose's own main dispatcher keeps the first).
        @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
        WindowRecomposerPolicy.setFactory {
            it.createLifecycleAwareWindowRecomposer(StillAnimations + Dispatchers.Main + AndroidUiFrameClock(Choreographer.getInstance()))
        }
    }

    private object StillAnimations : InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    /** What crashed the app's main thread, if anything did: the next step fails with it. */
    private var crash: Throwable? = null

    private val scenario = run {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        // a new app's files lie in new folders here: FileProvider's roots, kept in a static from
        // an earlier test's app, are read again as in a new process
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // a new process has no WorkManager until its manifest's providers run, and androidx.startup's
        // starts one for this app (the widget's updates run on it); Robolectric makes a provider only
        // when it is asked for, and keeps an earlier test's WorkManager in a static
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
        ActivityScenario.launch(MainActivity::class.java)
    }

    /** The activity on screen now (a language change recreates it). */
    val activity: MainActivity get() {
        var a: MainActivity? = null
        scenario.onActivity { a = it }
        return a!!
    }

    init {
        settle()
    }

    /** Ends the app (its activity is destroyed), as before another user's turn. */
    fun close() = scenario.close()

    private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { wm ->
        wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it.isAttachedToWindow && it.width > 0 }
    }

    private fun composeRoot(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    /** Every node on screen, window by window (the screen first, then dialogs and sheets). */
    fun nodes(): List<Pair<View, SemanticsNode>> = windows().flatMap { w ->
        val root = composeRoot(w) ?: return@flatMap emptyList()
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        walk(root.semanticsOwner.rootSemanticsNode).map { w to it }
    }

    private fun SemanticsNode.texts(): List<String> = listOfNotNull(
        config.getOrNull(SemanticsProperties.Text)?.map { it.text },
        config.getOrNull(SemanticsProperties.ContentDescription),
        config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) },
        config.getOrNull(SemanticsProperties.ToggleableState)?.let { listOf("$it") }, // a switch: On / Off
    ).flatten()

    /** The [n]th node (from 0) showing [text]: exactly, else as a part of its text. */
    fun find(text: String, n: Int = 0): Pair<View, SemanticsNode>? {
        val all = nodes()
        val exact = all.filter { (_, s) -> text in s.texts() }
        val loose = all.filter { (_, s) -> s.texts().any { it.contains(text, ignoreCase = true) } }
        return (if (exact.size > n) exact else loose).getOrNull(n)
    }

    fun has(text: String) = find(text) != null

    /** Windows on screen: the activity's, and one more for each dialog or sheet. */
    fun windowCount() = windows().size

    /** How many nodes show exactly [text]. */
    fun count(text: String) = nodes().count { (_, s) -> text in s.texts() }

    /** Lets [ms] of real and UI time pass, running what is due on the main thread. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 50)
            Thread.sleep(step)
            // as the compose test rule does: state written outside a composition reaches it
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            // Robolectric draws no frames, and compose lays out what changed as a frame is drawn:
            // do that step of the frame
            windows().mapNotNull(::composeRoot).filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
            shadowOf(Looper.getMainLooper()).idle()
            left -= step
            crash?.let { throw IllegalStateException("the app crashed", it) }
        }
    }

    /** Lets the app come to rest: until the screen stays the same, in what and where (at most [max] ms). */
    fun settle(max: Long = 4000) {
        var last = ""
        var waited = 0L
        while (waited < max) {
            pass(100)
            waited += 100
            val now = nodes().joinToString("\n") { (_, n) -> "${n.boundsInWindow} ${n.config}" }
            if (now == last) return
            last = now
        }
    }

    /** Waits until something shows [text]; fails after [timeout] ms. */
    fun await(text: String, timeout: Long = 10_000) {
        var waited = 0L
        while (!has(text)) {
            check(waited < timeout) { "\"$text\" did not show:\n${tree()}" }
            pass(100)
            waited += 100
        }
    }

    private fun touch(window: View, action: Int, x: Float, y: Float, down: Long) {
        val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        window.dispatchTouchEvent(e)
        e.recycle()
    }

    /** A tap on what shows [text] (the [n]th such), once it shows. */
    fun click(text: String, n: Int = 0) {
        await(text, 5000)
        tap(find(text, n) ?: error("nothing shows \"$text\" #${n + 1}"))
    }

    /** A tap on the middle of a node of a window. */
    fun tap(target: Pair<View, SemanticsNode>) {
        val (w, first) = target
        // off the window (low in a sheet): its list scrolls it into view first
        val scroller = generateSequence(first.parent) { it.parent }.firstOrNull { it.config.contains(SemanticsActions.ScrollBy) }
        if (scroller != null && (first.boundsInWindow.isEmpty || first.boundsInWindow.center.y !in 0f..w.height.toFloat())) {
            val y = first.positionInWindow.y + first.size.height / 2f // unclipped, where boundsInWindow is cut off
            scroller.config[SemanticsActions.ScrollBy].action?.invoke(0f, y - scroller.boundsInWindow.center.y)
            settle()
        }
        val node = nodes().firstOrNull { it.second.id == first.id }?.second ?: first
        val c = node.boundsInWindow.center
        val down = SystemClock.uptimeMillis()
        touch(w, MotionEvent.ACTION_DOWN, c.x, c.y, down)
        pass(20)
        touch(w, MotionEvent.ACTION_UP, c.x, c.y, down)
        settle()
    }

    /** The window showing the map, and where in it the map shows each point, as its projection places it. */
    private fun onMap(vararg points: LatLng): Pair<View, List<Pair<Float, Float>>> {
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val (w, mapView) = windows().firstNotNullOfOrNull { w -> views(w).filterIsInstance<MapView>().firstOrNull()?.let { w to it } }
            ?: error("no map on screen")
        var map: MapLibreMap? = null
        mapView.getMapAsync { map = it }
        // until the map is laid out and its style (with the app's listeners) has loaded
        var waited = 0
        while ((map?.style == null || mapView.width == 0) && waited < 5000) { pass(100); waited += 100 }
        settle()
        val at = IntArray(2).also(mapView::getLocationInWindow)
        return w to points.map { map!!.projection.toScreenLocation(it).let { p -> at[0] + p.x to at[1] + p.y } }
    }

    /** A tap on the map on screen where it shows ([lat], [lng]). */
    fun tapMap(lat: Double, lng: Double) {
        val (w, at) = onMap(LatLng(lat, lng))
        val (x, y) = at.single()
        val down = SystemClock.uptimeMillis()
        touch(w, MotionEvent.ACTION_DOWN, x, y, down)
        pass(20)
        touch(w, MotionEvent.ACTION_UP, x, y, down)
        settle()
    }

    /** A finger drawn over the map from where it shows [from] to where it shows [to]. */
    fun dragMap(from: LatLng, to: LatLng) {
        val (w, at) = onMap(from, to)
        drag(w, at[0].first, at[0].second, at[1].first, at[1].second, 400)
    }

    /** A finger drawn from one point to another over [ms]. */
    private fun drag(w: View, x0: Float, y0: Float, x1: Float, y1: Float, ms: Long = 200) {
        val down = SystemClock.uptimeMillis()
        touch(w, MotionEvent.ACTION_DOWN, x0, y0, down)
        for (i in 1..10) {
            pass(ms / 10)
            touch(w, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, down)
        }
        touch(w, MotionEvent.ACTION_UP, x1, y1, down)
        settle()
    }

    /** Swipes the row showing [text] to the left (a feed card's actions). */
    fun swipe(text: String) {
        val (w, node) = find(text) ?: error("nothing shows \"$text\"")
        val b = node.boundsInWindow
        drag(w, b.right - 10, b.center.y, b.left + 10 - b.width, b.center.y)
    }

    /** Pulls the screen's list down (to refresh). */
    fun pull() {
        val w = windows().first()
        drag(w, w.width / 2f, w.height * 0.25f, w.width / 2f, w.height * 0.8f, 400)
    }

    /** Scrolls the screen's list until something shows [text]. */
    fun scrollTo(text: String) {
        repeat(30) {
            val list = nodes().lastOrNull { it.second.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
                ?: error("nothing scrolls")
            val range = list.second.config[SemanticsProperties.VerticalScrollAxisRange]
            val atEnd = range.value() >= range.maxValue()
            // inside the list and clear of the tab bar that floats over its foot (unless the list ends)
            val area = list.second.boundsInWindow
            val limit = if (atEnd) area.bottom else area.top + area.height * 0.75f
            if (find(text)?.second?.let { n -> !n.boundsInWindow.isEmpty && n.boundsInWindow.bottom <= limit } == true) return
            if (atEnd) error("\"$text\" is not in the list:\n${tree()}")
            list.second.config[SemanticsActions.ScrollBy].action?.invoke(0f, list.second.boundsInWindow.height / 3)
            settle()
        }
        error("\"$text\" is not in the list")
    }

    /** Fills the field labelled [label] (its label, placeholder or text, or a line above it; or the top window's only field). */
    fun type(label: String, text: String) {
        fun field(): SemanticsNode {
            val all = nodes()
            val fields = all.filter { it.second.config.getOrNull(SemanticsActions.SetText) != null }
            return (fields.firstOrNull { (_, n) -> n.texts().any { it.contains(label) } }
                ?: all.indexOfFirst { (_, n) -> n.texts().any { it.contains(label) } }.takeIf { it >= 0 }
                    ?.let { i -> all.drop(i).firstOrNull { it in fields } } // the field under a label line
                ?: fields.filter { it.first == all.last().first }.singleOrNull()
                ?: error("no field \"$label\":\n${tree()}")).second
        }
        // a field that is still coming in (a form changing mode) may lose the first text: again, then
        val id = field().id
        fun same() = nodes().firstOrNull { it.second.id == id }?.second ?: field()
        repeat(3) {
            same().config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
            settle()
            if (text.isEmpty() || same().config.getOrNull(SemanticsProperties.EditableText)?.isNotEmpty() == true) return
        }
    }

    /** The back key, to the top window (a dialog or sheet before the screen under it). */
    fun back() {
        val top = windows().last()
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle()
    }

    /** Answers the file or photo picker the app opened with these files (the user's choice). */
    fun pick(vararg files: File) {
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult ?: error("no picker is open")
        val uris = files.map { Uri.fromFile(it) }
        val data = Intent().setData(uris.first()).apply {
            clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data)
        settle()
    }

    /** Answers the app's open permission request as the user does on the system's screen: all given, or all refused. */
    fun permit(allow: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request is open")
        if (allow) TestSupport.grant(*request.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        settle()
    }

    /** The screen as text: texts, "[field: ...]" and "(descriptions)", one node a line. */
    fun tree(): String = buildString {
        for ((_, n) in nodes()) {
            val c = n.config
            val parts = listOfNotNull(
                c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { "\"$it\"" },
                c.getOrNull(SemanticsProperties.EditableText)?.let { "[field: \"$it\"]" },
                c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ") { "($it)" },
                c.getOrNull(SemanticsProperties.Selected)?.takeIf { it }?.let { "selected" },
                c.getOrNull(SemanticsProperties.ToggleableState)?.let { "$it" },
                "disabled".takeIf { c.contains(SemanticsProperties.Disabled) },
            )
            if (parts.isNotEmpty()) append(parts.joinToString(" ")).append('\n')
        }
    }

    /** Draws every window (the screen, then any dialog) into [dir]/NAME.png, NAME-2.png, ... */
    fun shot(dir: File, name: String): List<File> = windows().mapIndexed { i, v ->
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        File(dir, if (i == 0) "$name.png" else "$name-${i + 1}.png").also { f ->
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
