/*
 * Robolectric tests of the Record tab and of importing from Health Connect. The @Config shadow
 * replaces the Health Connect client, and healthConnect installs it empty before every test. A
 * test opens the tab with recordTab. Live rides then go through ride, which starts
 * RecordingService by hand and feeds GPS fixes through the shadow LocationManager, before finish
 * and save. Imports go through a picked GPX file or through watch sessions written with
 * TestSupport.watchSession. Results are read from Backend.store.acts and PendingUploadStore. Tests
 * that leave a service running destroy it and call RecordingEngine.reset so that the next test
 * starts idle.
 */
package net.dalbetra.sandzakoutdoor.feature

import android.Manifest
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.location.Location
import android.location.LocationManager
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ExerciseRoute
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.records.metadata.Device
import net.dalbetra.sandzakoutdoor.AppDriver
import net.dalbetra.sandzakoutdoor.TestSupport
import net.dalbetra.sandzakoutdoor.feature.record.PendingFileImport
import net.dalbetra.sandzakoutdoor.record.HealthConnectImport
import net.dalbetra.sandzakoutdoor.record.PendingUploadStore
import net.dalbetra.sandzakoutdoor.record.RecordingEngine
import net.dalbetra.sandzakoutdoor.record.RecordingService
import net.dalbetra.sandzakoutdoor.stubs.HealthConnectStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import net.dalbetra.sandzakoutdoor.widget.RecordWidgetReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking

/** The Record tab: a ride recorded with GPS and saved (or queued), a file imported, and a session from a watch through Health Connect. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HealthConnectStandIn::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    /** Health Connect, empty, on the device of each test. */
    @Before fun healthConnect() = HealthConnectStandIn.install()

    /** [me] on the Record tab, with the location and notification permissions given. */
    private fun recordTab(me: String): AppDriver {
        TestSupport.account(me)
        TestSupport.signIn(me)
        return AppDriver().apply {
            // The permissions are granted up front so that Start does not stop at a prompt.
            shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
            click("Record")
            await("Ready when you are")
        }
    }

    /** The host runs the service the app has just started. */
    private fun runService(app: AppDriver) =
        Robolectric.buildService(RecordingService::class.java, shadowOf(app.activity.application).nextStartedService).create().startCommand(0, 1)

    /** Starts a ride and rides 1 km north in ten fixes, 20 s apart. */
    private fun ride(app: AppDriver): ServiceController<RecordingService> {
        app.click("Start")
        val service = runService(app)
        val gps = shadowOf(app.activity.application.getSystemService(LocationManager::class.java))
        var time = System.currentTimeMillis()
        // There are 11 fixes, 0.0009° (about 100 m) of latitude apart, so ten steps make about 1.0
        // km. The height climbs 5 m each time, from 600 to 650.
        for (i in 0..10) {
            time += 20_000
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 43.10 + i * 0.0009; longitude = 20.5; altitude = 600.0 + i * 5; accuracy = 5f; speed = 5f
                // Each fix is 20 s after the last, and its realtime clock in nanoseconds matches
                // its wall time.
                this.time = time; elapsedRealtimeNanos = time * 1_000_000
            })
            // The pause lets the app handle each fix before the next one arrives.
            app.pass(100)
        }
        // The distance reading reaches 1.0 once the last fix is counted.
        app.await("1.0")
        // the first fix brought the rain of that area
        assertTrue(app.has("Rain"))
        return service
    }

    private fun finish(app: AppDriver) {
        app.click("Finish")
        app.await("Save activity")
    }

    /**
     * This waits up to 100 rounds of 100 ms, about ten seconds, until only one window is left.
     */
    private fun sheetClosed(app: AppDriver) = repeat(100) { if (app.windowCount() > 1) app.pass(100) }

    @Test fun aRideRecordedWithGpsIsSavedWithItsDistance() {
        val me = TestSupport.unique("rec")
        val app = recordTab(me)
        ride(app)
        finish(app)
        app.click("Save activity", 1) // the button under the sheet's title
        sheetClosed(app)
        // the server keeps what the app measured: the 1.0 km it showed
        val act = Backend.store.acts.values.single { it.ownerId == Backend.store.user(me).id }
        // The allowed error is 10 m either way.
        assertEquals(1000.0, act.distanceM, 10.0)
        assertTrue(PendingUploadStore.all(app.activity).isEmpty())
    }

    @Test fun aRideLeftWithBackStaysQueuedAndHomeSendsIt() {
        val me = TestSupport.unique("rec")
        val app = recordTab(me)
        ride(app)
        finish(app)
        // a back press closes the sheet but keeps the ride
        app.back()
        // Before Home is pressed, the unsaved ride sits in the pending store.
        assertEquals(1, PendingUploadStore.all(app.activity).size)
        app.click("Home")
        // The pause gives Home a second to send the queued ride.
        app.pass(1000)
        assertTrue(PendingUploadStore.all(app.activity).isEmpty())
        assertEquals(1, Backend.store.acts.values.count { it.ownerId == Backend.store.user(me).id })
    }

    /** A GPX file of 2 km run north in twenty minutes. */
    private fun gpx(): File {
        // The 21 points are one minute apart, from 08:00 to 08:20. The %02d pads the minute, so 5
        // becomes "08:05". The height rises 1 m per point.
        val pts = (0..20).joinToString("") { "<trkpt lat=\"${43.10 + it * 0.0009}\" lon=\"20.5\"><ele>${600 + it}</ele><time>2026-11-01T08:${"%02d".format(it)}:00Z</time></trkpt>" }
        return File.createTempFile("evening", ".gpx").apply { writeText("<gpx><trk><trkseg>$pts</trkseg></trk></gpx>") }
    }

    @Test fun aGpxFileIsImportedWithTheSportPicked() {
        val me = TestSupport.unique("imp")
        val app = recordTab(me)
        val gpx = gpx()
        // The sport is picked before the import, and the saved activity takes it.
        app.click("Run")
        app.click("Import a file")
        app.pick(gpx)
        app.click("Save activity", 1)
        sheetClosed(app)
        val act = Backend.store.acts.values.single { it.ownerId == Backend.store.user(me).id }
        assertEquals("run", act.sport)
        assertEquals(2000.0, act.distanceM, 20.0)
    }

    @Test fun theSameFileImportedTwiceIsMergedIntoTheFirst() {
        val me = TestSupport.unique("imp")
        val app = recordTab(me)
        val gpx = gpx()
        repeat(2) {
            app.click("Import a file")
            app.pick(gpx)
            app.click("Save activity", 1)
            // Only the first save closes the sheet. The second is met by the duplicate prompt
            // instead.
            if (it == 0) sheetClosed(app)
        }
        // the server finds the first import, and the user merges the second into it
        app.await("Possible duplicate")
        app.click("Merge")
        sheetClosed(app)
        assertEquals(1, Backend.store.acts.values.count { it.ownerId == Backend.store.user(me).id })
        // two picks of one file are the same import
        val bytes = gpx.readBytes()
        // The copy is a different array with the same bytes, so this holds only if equality
        // compares the contents.
        assertTrue(PendingFileImport(bytes, gpx.name, "application/gpx+xml", "mtb") == PendingFileImport(bytes.copyOf(), gpx.name, "application/gpx+xml", "mtb"))
    }

    @Test fun theHomeScreenWidgetShowsTheRecording() {
        val app = recordTab(TestSupport.unique("rec"))
        // the user places the widget: the launcher binds it and sends the receiver its first update
        val ctx = app.activity.application
        val widgets = shadowOf(AppWidgetManager.getInstance(ctx))
        // The widget id comes from a host with id 1 and is then bound to the receiver with the
        // given size.
        val id = AppWidgetHost(ctx, 1).allocateAppWidgetId()
        val receiver = ComponentName(ctx, RecordWidgetReceiver::class.java)
        widgets.addBoundWidget(id, AppWidgetProviderInfo().apply { provider = receiver; minWidth = 250; minHeight = 110 })
        // The update broadcast is addressed to the receiver alone and names only this widget id.
        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        // This collects the text of every TextView in the widget's current view, depth first, or
        // nothing if no view is set yet.
        fun shown(): List<String> {
            fun texts(v: View): List<String> = (v as? TextView)?.let { listOf(it.text.toString()) }
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
            return widgets.getViewFor(id)?.let(::texts) ?: emptyList()
        }
        repeat(50) { if ("Ready to record" !in shown()) app.pass(100) }
        assertTrue(shown().toString(), "Ready to record" in shown())
        val service = ride(app)
        // The widget counts as live when it shows the sport label MTB and a text that starts with
        // the ride's 1.0 km.
        fun live() = "MTB" in shown() && shown().any { it.startsWith("1.0 km") }
        try {
            repeat(100) { if (!live()) app.pass(100) }
            assertTrue(shown().toString(), live())
        } finally {
            // This runs even on failure, so that no recording carries into the next test.
            service.destroy()
            RecordingEngine.reset()
        }
    }

    @Test fun anInterruptedRideIsRecoveredFromItsDraft() {
        val app = recordTab(TestSupport.unique("rec"))
        val service = ride(app)
        app.pass(10_500) // a draft is written every ten seconds
        // the app and its service end without a finish
        app.close()
        service.destroy()
        RecordingEngine.reset()
        // A new driver stands for the app opened again after it ended.
        val again = AppDriver()
        again.click("Record")
        again.click("Continue")
        // Continue starts the service again, and this runs it.
        runService(again)
        again.await("1.0") // the ride's kilometre is back, and recording goes on
        assertEquals(RecordingEngine.State.RECORDING, RecordingEngine.state.value)
        again.click("Finish")
        again.await("Save activity")
    }

    @Test fun aRecordedRideTakesTheWatchsHeartRate() {
        val me = TestSupport.unique("rec")
        val app = recordTab(me)
        // the watch measures 130 bpm through the ride, and the user has let the app read it
        TestSupport.grant(HealthPermission.getReadPermission(HeartRateRecord::class))
        val now = Instant.now()
        runBlocking {
            // One record covers ten minutes with a sample every second, each at 130 bpm.
            HealthConnectClient.getOrCreate(app.activity).insertRecords(listOf(HeartRateRecord(now, null, now.plusSeconds(600), null,
                (0 until 600).map { HeartRateRecord.Sample(now.plusSeconds(it.toLong()), 130) }, Metadata.autoRecorded(Device(type = Device.TYPE_WATCH)))))
        }
        val service = ride(app)
        app.pass(3000)
        finish(app)
        // The service is destroyed before the save, with the finish sheet already open.
        service.destroy()
        app.click("Save activity", 1)
        sheetClosed(app)
        assertEquals(130, Backend.store.acts.values.single { it.ownerId == Backend.store.user(me).id }.avgHr)
    }

    /** Opens the sessions of the watch: Health Connect's permission screen is answered with [allow]. */
    private fun fromWatch(app: AppDriver, allow: Boolean = true) {
        app.click("Import from watch")
        app.permit(allow)
    }

    /**
     * This opens the session with the given title, saves it and returns the user's single stored
     * activity. It fails unless there is exactly one.
     */
    private fun imported(app: AppDriver, me: String, title: String) = app.run {
        click(title)
        click("Save activity", 1)
        sheetClosed(this)
        Backend.store.acts.values.single { it.ownerId == Backend.store.user(me).id }
    }

    @Test fun aWatchRideIsImportedWithItsRouteAndHeartRate() {
        val me = TestSupport.unique("hc")
        val app = recordTab(me)
        TestSupport.watchSession(ExerciseSessionRecord.EXERCISE_TYPE_BIKING, "Watch loop $me", 31, route = true, hr = true)
        fromWatch(app)
        val act = imported(app, me, "Watch loop $me")
        assertEquals("mtb", act.sport)
        assertEquals(4500.0, act.distanceM, 50.0) // thirty steps of 150 m
        assertEquals(135, act.avgHr) // 120 to 150 bpm
    }

    @Test fun aPoolSwimIsImportedWithItsLengths() {
        val me = TestSupport.unique("hc")
        val app = recordTab(me)
        TestSupport.watchSession(ExerciseSessionRecord.EXERCISE_TYPE_SWIMMING_POOL, "Pool $me", 10, lengths = 8)
        fromWatch(app)
        val act = imported(app, me, "Pool $me")
        assertEquals("swim", act.sport)
        assertEquals(25.0, act.poolLengthM)
        assertEquals(8, act.swimLengths!!.size)
        assertEquals("freestyle", act.swimStroke)
    }

    @Test fun aSessionWithoutRouteTakesTheWatchsDistance() {
        val me = TestSupport.unique("hc")
        val app = recordTab(me)
        TestSupport.watchSession(ExerciseSessionRecord.EXERCISE_TYPE_WALKING, "Walk $me", 40, distanceM = 3200.0)
        fromWatch(app)
        val act = imported(app, me, "Walk $me")
        assertEquals(3200.0, act.distanceM, 0.1)
        // The session's 40 minutes are 2400 s.
        assertEquals(2400, act.elapsedS)
    }

    @Test fun aWatchSessionImportedAgainCanBeSavedAsNew() {
        val me = TestSupport.unique("hc")
        val app = recordTab(me)
        TestSupport.watchSession(ExerciseSessionRecord.EXERCISE_TYPE_RUNNING, "Run $me", 20, route = true)
        fromWatch(app)
        imported(app, me, "Run $me")
        fromWatch(app)
        app.click("Run $me")
        app.click("Save activity", 1)
        app.await("Possible duplicate")
        // Save as new keeps the second import as an activity of its own, so the user ends with
        // two.
        app.click("Save as new")
        sheetClosed(app)
        assertEquals(2, Backend.store.acts.values.count { it.ownerId == Backend.store.user(me).id })
    }

    @Test fun aRefusedHealthConnectShowsWhyAndListsNothing() {
        val app = recordTab(TestSupport.unique("hc"))
        TestSupport.watchSession(ExerciseSessionRecord.EXERCISE_TYPE_BIKING, "Hidden ride", 10, route = true)
        fromWatch(app, allow = false)
        app.await("Health Connect access was not granted")
        assertTrue(!app.has("Pick an activity"))
    }

    @Test fun aLongWatchRideReadsEveryPageOfHeartRateAndLeavesAJumpOutOfItsMaxSpeed() {
        // The session ends an hour ago, cut to whole seconds, and lasts 20 minutes.
        val end = Instant.now().minusSeconds(3600).truncatedTo(ChronoUnit.SECONDS)
        val start = end.minusSeconds(1200)
        val watch = Metadata.autoRecorded(Device(type = Device.TYPE_WATCH))
        // a fix a minute 150 m apart, and one a second after the sixth that jumped 5 km away
        val fixes = (0 until 20).map { ExerciseRoute.Location(start.plusSeconds(it * 60L), 43.10 + it * 0.00135, 20.5) }
        // The extra fix at 301 s sits at 43.15, far north of the neighbouring fixes near 43.107.
        // Sorting places it among them by time.
        val route = ExerciseRoute((fixes + ExerciseRoute.Location(start.plusSeconds(301), 43.15, 20.5)).sortedBy { it.time })
        // the watch wrote a heart-rate record a second: more than Health Connect answers in one page
        val hr = (0 until 1200L).map { HeartRateRecord(start.plusSeconds(it), null, start.plusSeconds(it + 1), null,
            listOf(HeartRateRecord.Sample(start.plusSeconds(it), 100 + it / 60)), watch) }
        val ctx = net.dalbetra.sandzakoutdoor.App.instance
        runBlocking { HealthConnectClient.getOrCreate(ctx).insertRecords(hr + ExerciseSessionRecord(start, null, end, null, watch,
            ExerciseSessionRecord.EXERCISE_TYPE_BIKING, "Long ride", null, exerciseRoute = route)) }
        TestSupport.grant(HealthPermission.getReadPermission(ExerciseSessionRecord::class), HealthPermission.getReadPermission(HeartRateRecord::class))
        runBlocking {
            val payload = HealthConnectImport.buildPayload(ctx, HealthConnectImport.recentSessions(ctx).single())!!
            assertEquals(119, payload.points.last().hr) // its own second's 100 + 19 bpm
            // 150 m each 60 s is 2.5 m/s. The jump's speed would be far higher, so it is not
            // counted.
            assertEquals(2.5, payload.maxSpeedMs!!, 0.01)
        }
    }

    @Test fun onlyTheExercisePermissionGatesTheImportAndOnlySportsAreListed() {
        val ctx = net.dalbetra.sandzakoutdoor.App.instance
        TestSupport.watchSession(ExerciseSessionRecord.EXERCISE_TYPE_YOGA, "Yoga", 30, hr = true)
        // The ride ended 9000 s ago, two and a half hours, and must still be listed.
        TestSupport.watchSession(ExerciseSessionRecord.EXERCISE_TYPE_BIKING, "Ride", 20, route = true, hr = true, end = Instant.now().minusSeconds(9000))
        // the user gave the sessions and refused the heart rate
        TestSupport.grant(HealthPermission.getReadPermission(ExerciseSessionRecord::class))
        runBlocking {
            assertTrue(HealthConnectImport.granted(ctx))
            // The yoga session is left out, so only the ride remains.
            val ride = HealthConnectImport.recentSessions(ctx).single()
            assertEquals("Ride", ride.title)
            val payload = HealthConnectImport.buildPayload(ctx, ride)!!
            // The 20 points come from the ride's route.
            assertEquals(20, payload.points.size)
            // Without the heart-rate permission, the payload carries no average heart rate.
            assertEquals(null, payload.avgHr)
        }
    }
}
