package net.dalbetra.sandzakoutdoor.feature

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import net.dalbetra.sandzakoutdoor.TestSupport
import net.dalbetra.sandzakoutdoor.data.RouteGeometry
import net.dalbetra.sandzakoutdoor.data.SurfaceSpan
import net.dalbetra.sandzakoutdoor.record.FollowService
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.maplibre.android.geometry.LatLng
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/** The route tools opened from a route's board: markers, geometry, surfaces, segments and follow. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RouteToolsTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    @Test fun anEditorAddsAndDeletesAMarker() {
        val name = TestSupport.unique("Ridge ")
        val id = TestSupport.route(TestSupport.token("mod"), name) // an editor's route
        val app = TestSupport.board("mod", name)
        app.scrollTo("Route markers")
        app.click("Route markers")
        app.await("Markers: $name")
        app.tapMap(43.105, 20.501)
        app.click("Water")
        app.type("Note (optional)", "Spring by the path")
        app.click("Add")
        app.await("Markers: $name")
        val marker = Backend.store.lines[id]!!.markers.single()
        assertEquals("water" to "Spring by the path", marker.kind to marker.note)
        // a tap on the marker offers to delete it
        app.tapMap(marker.lat, marker.lng)
        app.click("Delete")
        app.pass(500)
        assertTrue(Backend.store.lines[id]!!.markers.isEmpty())
    }

    @Test fun ownerAddsAPointAndSavesTheRouteSnapped() {
        val owner = TestSupport.unique("own")
        val name = TestSupport.unique("Bend ")
        val id = TestSupport.route(TestSupport.account(owner), name)
        val app = TestSupport.board(owner, name)
        app.scrollTo("Edit route")
        app.click("Edit route")
        app.await("Snap to paths")
        app.tapMap(43.109, 20.503)
        // leaving with the change asks first; staying keeps it
        app.back()
        app.click("Stay")
        // and one put down while its snap is under way is saved too
        TestSupport.slowAnswer(app, { it.ex.requestURI.path == "/route" }, { app.tapMap(43.113, 20.503) }) {
            app.click("Save")
            app.await("Edit route") // back on the board once saved
        }
        val pts = Backend.store.lines[id]!!.pts
        assertTrue(pts.any { RouteGeometry.haversineM(it.lat, it.lng, 43.109, 20.503) < 5 })
        assertTrue(pts.any { RouteGeometry.haversineM(it.lat, it.lng, 43.113, 20.503) < 5 })
        // the ends stay where they were
        assertEquals(43.10, pts.first().lat, 1e-9)
        assertEquals(43.118, pts.last().lat, 1e-9)
    }

    @Test fun ownerMarksTheSurfaceOfPartOfARoute() {
        val owner = TestSupport.unique("own")
        val name = TestSupport.unique("Lane ")
        val id = TestSupport.route(TestSupport.account(owner), name)
        val app = TestSupport.board(owner, name)
        app.scrollTo("Mark surface")
        app.click("Mark surface")
        app.await("Add section")
        // the range starts as the whole route; a tap on the eleventh point moves its start there
        app.tapMap(43.10 + 10 * 0.0009, 20.5)
        // its end drawn back past the start, to the sixth point: the start stays, as the end
        app.dragMap(LatLng(43.10 + 20 * 0.0009, 20.5), LatLng(43.10 + 5 * 0.0009, 20.5))
        app.click("Asphalt")
        app.click("Add section")
        app.click("Save surfaces")
        app.pass(500)
        assertEquals(listOf(SurfaceSpan(5, 10, "asphalt")) to "road", Backend.store.lines[id]!!.let { it.surfaces to it.surfaceClass })
    }

    @Test fun followingARouteShowsAndSpeaksCuesOffRouteAndToTheEnd() {
        val owner = TestSupport.unique("own")
        val name = TestSupport.unique("Climb ")
        TestSupport.route(TestSupport.account(owner), name)
        val app = TestSupport.board(owner, name)
        val host = shadowOf(app.activity.application)
        host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app.click("Follow route")
        app.click("Start following")
        // the system runs the foreground service the screen starts, and its speech engine is ready
        val service = Robolectric.buildService(FollowService::class.java, host.nextStartedService).create().startCommand(0, 1)
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        val gps = shadowOf(app.activity.application.getSystemService(LocationManager::class.java))
        var time = System.currentTimeMillis()
        fun fix(lat: Double, lng: Double) {
            time += 5_000
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lng; accuracy = 5f; this.time = time; elapsedRealtimeNanos = time * 1_000_000
            })
            app.pass(200)
        }
        // at the start: the whole 3 % climb lies ahead (1.5 km looked at)
        fix(43.10, 20.5)
        app.await("Climb starts now · 1.5 km at 3% average")
        assertEquals("Climb starts now, 1.5 kilometers long, 3 percent average grade",
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        assertTrue(app.has("2.0 km"))
        fix(43.105, 20.502) // 160 m beside the line
        app.await("Off route")
        fix(43.118, 20.5) // the end
        app.await("Follow the line")
        assertTrue(app.has("0 m"))
        // the service's end stops the location updates
        app.click("Stop")
        service.destroy()
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }
}
