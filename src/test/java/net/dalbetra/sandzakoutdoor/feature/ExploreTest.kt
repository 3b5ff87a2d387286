/*
 * Robolectric tests of the Map tab and of the moderators' queue of places. Each test creates its
 * routes or places through TestSupport.api, signs in and opens the tab with map, taps at latitude
 * and longitude with tapMap, and then checks Backend.store. Routes from routeAt run north from
 * latitude 43.10 on a longitude chosen by each test, so a tap between their ends hits only that
 * route.
 */
package net.dalbetra.sandzakoutdoor.feature

import net.dalbetra.sandzakoutdoor.AppDriver
import net.dalbetra.sandzakoutdoor.TestSupport
import net.dalbetra.sandzakoutdoor.inRow
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The Map tab: routes and places on the explore map, drawing, adding a place; and places reviewed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExploreTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    /** A route of [token]'s owner, 1.8 km north along [lng] (west of other tests' lines); returns its id. */
    private fun routeAt(token: String, name: String, lng: Double): String {
        // There are 21 points from 43.10 to 43.118, each 0.0009° north of the last, all at a
        // height of 600 m.
        val pts = (0..20).joinToString(",") { """{"lat":${43.10 + it * 0.0009},"lng":$lng,"ele":600}""" }
        val json = TestSupport.api("POST", "routes", """{"name":"$name","sport":"mtb","source":"drawn","points":[$pts]}""", token)
        // This takes the first "id" string from the reply. A reply without one makes !! throw and
        // fails the test.
        return Regex("\"id\":\"([^\"]+)\"").find(json)!!.groupValues[1]
    }

    /** [me] signed in, on the Map tab. */
    private fun map(me: String): AppDriver {
        TestSupport.signIn(me)
        // Waiting for the Add place button shows that the map screen is up.
        return AppDriver().apply { click("Map"); await("Add place") }
    }

    @Test fun aPlaceOnTheMapOpensItsPreviewAndPage() {
        val me = TestSupport.unique("exp")
        TestSupport.account(me)
        val name = TestSupport.unique("Falls ")
        TestSupport.api("POST", "places", """{"name":"$name","category":"waterfall","lat":43.3,"lng":20.4}""", TestSupport.token(me))
        val app = map(me)
        app.click("Places")
        // The tap at the place's own coordinates opens its preview, and its name then opens the
        // page.
        app.tapMap(43.3, 20.4)
        app.click(name)
        app.await("No approach routes yet")
    }

    @Test fun aRouteTapOpensItsBoard() {
        val me = TestSupport.unique("exp")
        val name = TestSupport.unique("Ridge ")
        routeAt(TestSupport.account(me), name, 20.2)
        val app = map(me)
        // Latitude 43.105 lies between the route's ends, 43.10 and 43.118, on its longitude of
        // 20.2, so the tap lands on the line.
        app.tapMap(43.105, 20.2)
        app.await("Export GPX / FIT")
    }

    @Test fun aRouteIsDrawnSnappedAndSaved() {
        val me = TestSupport.unique("exp")
        TestSupport.account(me)
        val app = map(me)
        app.click("Add place")
        app.click("Create route")
        // Two taps put down the route's first leg. A third, made during the save below, ends it.
        app.tapMap(43.12, 20.20)
        app.tapMap(43.22, 20.40)
        app.type("Route name", "Drawn loop")
        app.pass(1000) // the drawn legs are snapped through the routing server
        // a point put down while its snap is under way is saved too
        TestSupport.slowAnswer(app, { it.ex.requestURI.path == "/route" }, { app.tapMap(43.12, 20.40) }) { app.click("Save") }
        val route = Backend.store.lines.values.single { it.ownerId == Backend.store.user(me).id }
        assertEquals("Drawn loop", route.name)
        assertTrue(route.pts.size > 3) // the snapped path, not the three taps
        // Rounding to five decimals, about a metre, lets the snapped end match the last tap at
        // 43.12, 20.40 exactly.
        assertEquals(43.12 to 20.40, route.pts.last().let { Math.round(it.lat * 1e5) / 1e5 to Math.round(it.lng * 1e5) / 1e5 })
    }

    @Test fun withoutTheFeatureDrawingShowsTheProLock() {
        val me = TestSupport.unique("exp")
        TestSupport.account(me)
        // The store's flag turns the drawing feature off for everyone. The finally block sets it
        // back to true so that later tests can draw.
        Backend.store.proFree["create"] = false
        try {
            val app = map(me)
            app.click("Add place")
            app.click("Create segment")
            app.await("Drawing routes and segments is a Pro feature.")
        } finally {
            Backend.store.proFree["create"] = true
        }
    }

    @Test fun aSegmentIsPutOnARoutePickedOnTheMap() {
        val me = TestSupport.unique("exp")
        val name = TestSupport.unique("Climb ")
        routeAt(TestSupport.account(me), name, 20.25)
        val app = map(me)
        app.click("Add place")
        app.click("Create segment")
        app.await("Pick the route to put the segment on")
        // The tap on the route made above picks it as the segment's base.
        app.tapMap(43.105, 20.25)
        app.await("Mark where the segment starts and ends on the route.")
        app.type("Segment name", "Whole climb")
        app.click("Off") // "Count both directions"
        app.click("Save")
        app.pass(500)
        val mine = Backend.store.lines.values.filter { it.ownerId == Backend.store.user(me).id && it.kind == "segment" }
        assertEquals(2, mine.size) // the segment and its reverse
    }

    @Test fun aPlaceIsAddedWithAPhoto() {
        val me = TestSupport.unique("exp")
        TestSupport.account(me)
        val app = map(me)
        app.click("Add place")
        app.click("Add place", 1) // the menu's item under the button
        app.type("Name of the place", "Cold spring")
        app.click("Add photos")
        // Its content is only the bytes 0 to 63. The test checks just that one photo is stored.
        app.pick(File.createTempFile("spring", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) })
        app.scrollTo("Add place")
        app.click("Add place", 2) // the sheet's button, under its title
        app.await("Submitted for review")
        val place = Backend.store.places.values.single { it.ownerId == Backend.store.user(me).id }
        assertEquals("Cold spring" to 1, place.name to place.photos.size)
    }

    @Test fun aModeratorApprovesOnePendingPlaceAndRejectsAnother() {
        val keep = TestSupport.unique("Cave ")
        val drop = TestSupport.unique("Cave ")
        val adder = TestSupport.account(TestSupport.unique("add"))
        // Every place comes from one adder at the same spot, so they all wait in the same queue.
        val add = { name: String -> TestSupport.api("POST", "places", """{"name":"$name","category":"cave","lat":43.1,"lng":20.4}""", adder) }
        listOf(keep, drop).forEach { add(it) }
        // the queue's first page (30) full, and one more on the next
        while (Backend.store.places.values.count { it.status == "pending" } < 30) add(TestSupport.unique("Cave "))
        val last = TestSupport.unique("Cave ")
        add(last)
        TestSupport.token("mod")
        TestSupport.signIn("mod")
        val app = AppDriver()
        app.click("Profile")
        app.click("Verify places")
        // The row of drop must be on screen before its Reject is tapped.
        app.scrollTo(drop)
        app.tap(app.inRow(keep, "Approve"))
        app.tap(app.inRow(drop, "Reject"))
        app.pass(500)
        // Names are unique, so single finds exactly one place. It throws if there is none or more
        // than one.
        val status = { name: String -> Backend.store.places.values.single { it.name == name }.status }
        assertEquals("approved" to "rejected", status(keep) to status(drop))
        // the next page starts where the server's shorter list now stands
        app.scrollTo(last)
    }
}
