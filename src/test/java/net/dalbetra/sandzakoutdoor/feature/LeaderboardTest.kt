/*
 * Robolectric tests of the Ranking tab, route and segment boards, and the editors' review queues.
 * Routes come from TestSupport.route and are opened with TestSupport.board as a given user.
 * Segments and submissions go straight through TestSupport.api. The "root" and "mod" accounts act
 * as reviewers. Each test drives the UI and then reads Backend.store.lines or places to see the
 * status, name or note the server kept.
 */
package net.dalbetra.sandzakoutdoor.feature

import android.content.Intent
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.dalbetra.sandzakoutdoor.AppDriver
import net.dalbetra.sandzakoutdoor.TestSupport
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The Ranking tab and the board of a route: efforts, filters, the map, review and the owner's actions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LeaderboardTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    @Test fun rankingOpensTheBoardWithEffortsFiltersAndAMapThatScrubs() {
        val owner = TestSupport.unique("own")
        val her = TestSupport.unique("her")
        val him = TestSupport.unique("him")
        val name = TestSupport.unique("Climb ")
        TestSupport.route(TestSupport.account(owner), name)
        TestSupport.activity(TestSupport.account(her), "Her ride")
        TestSupport.activity(TestSupport.account(him), "His ride")
        // Genders are set on the stored users so that the Women filter has one effort to keep and
        // one to drop.
        Backend.store.user(her).gender = "f"
        Backend.store.user(him).gender = "m"
        val app = TestSupport.board(owner, name)
        // the seventh point of the route, at 618 m: a tap on the map there selects it
        app.tapMap(43.10 + 6 * 0.0009, 20.5)
        // The selected point's height shows once the tap has picked it.
        app.await("618 m")
        // Before the filter, both riders' efforts are listed.
        app.scrollTo(him)
        assertTrue(app.has(her))
        app.click("Women")
        app.await(her)
        assertFalse(app.has(him))
    }

    @Test fun superadminSubmitsApprovesRevertsAndRejects() {
        // the superadmin's own route: they submit it and may also review it
        val name = TestSupport.unique("Ridge ")
        val token = TestSupport.token("root")
        // The route is created with root's own token, so the same user owns it and reviews it.
        val id = TestSupport.route(token, name)
        val mod = TestSupport.board("root", name)
        mod.click("Submit for review")
        assertEquals("pending", Backend.store.lines[id]!!.status)
        mod.click("Approve")
        assertEquals("approved", Backend.store.lines[id]!!.status)
        mod.scrollTo("Back to review")
        mod.click("Back to review")
        assertEquals("pending", Backend.store.lines[id]!!.status)
        mod.scrollTo("Reject")
        mod.click("Reject")
        mod.type("Reason (optional)", "Crosses private land")
        mod.click("Reject route", 1) // the dialog's button
        assertEquals("rejected" to "Crosses private land", Backend.store.lines[id]!!.let { it.status to it.reviewNote })
    }

    @Test fun ownerRenamesExportsAndDeletes() {
        val owner = TestSupport.unique("own")
        val name = TestSupport.unique("Loop ")
        val id = TestSupport.route(TestSupport.account(owner), name)
        val app = TestSupport.board(owner, name)
        app.click("Export GPX / FIT")
        app.click("GPX")
        // Spaces in the name become underscores, so a route named "Loop 7" is saved as Loop_7.gpx.
        val saved = File(app.activity.getExternalFilesDir("Download"), name.replace(" ", "_") + ".gpx")
        // The point at 43.1009 must be written with its height as a decimal, 603.0.
        assertTrue(saved.readText().contains("<trkpt lat=\"43.1009\" lon=\"20.5\"><ele>603.0</ele>"))
        // and handed to the share sheet once the server's export has come
        val host = shadowOf(app.activity.application)
        var chooser: Intent? = null
        // Each round drains the started activities, looking for a chooser. If none is found, it
        // waits 100 ms. Up to 50 rounds give about five seconds, and once one is found the rest do
        // nothing. Any other intents drained along the way are dropped.
        repeat(50) { if (chooser == null) chooser = generateSequence { host.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER } ?: null.also { app.pass(100) } }
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent must carry the GPX
        // type.
        assertEquals("application/gpx+xml", chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        app.scrollTo("Rename")
        app.click("Rename")
        // The dialog's field is found by its current text, the route's old name.
        app.type(name, "$name north")
        app.click("Rename", 2) // the dialog's button
        app.await("$name north")
        assertEquals("$name north", Backend.store.lines[id]!!.name)
        app.scrollTo("Delete")
        app.click("Delete")
        // Deleting leaves the board for a screen showing Segments.
        app.await("Segments")
        assertFalse(id in Backend.store.lines)
    }

    @Test fun editorReviewsARouteFromTheQueueAndListsAllRoutes() {
        val owner = TestSupport.unique("own")
        val name = TestSupport.unique("Gorge ")
        val token = TestSupport.account(owner)
        val id = TestSupport.route(token, name)
        // A submission needs no body, so it sends null.
        TestSupport.api("POST", "routes/$id/submit", null, token)
        // The editor is created only if no user of that name exists yet, so the tests that need
        // one can run in any order.
        if (Backend.store.users.values.none { it.username == "mod" }) TestSupport.account("mod") // an editor
        TestSupport.signIn("mod")
        val app = AppDriver()
        app.click("Profile")
        app.click("Routes to review")
        app.click(name)
        app.click("Approve")
        assertEquals("approved", Backend.store.lines[id]!!.status)
        // Two back presses lead to the screen that offers All routes.
        app.back()
        app.back()
        app.click("All routes")
        app.await(name)
        assertTrue(app.has("Approved"))
    }

    @Test fun ownerSubmitsASegmentThatAnEditorRejects() {
        val owner = TestSupport.unique("own")
        val name = TestSupport.unique("Pass ")
        val token = TestSupport.account(owner)
        val pts = (0..5).joinToString(",") { """{"lat":${43.10 + it * 0.0009},"lng":20.5,"ele":${600 + it * 3}}""" }
        // The new segment's id is read from the JSON reply.
        val id = ApiClient.json.parseToJsonElement(TestSupport.api("POST", "segments", """{"name":"$name","points":[$pts]}""", token))
            .jsonObject["id"]!!.jsonPrimitive.content
        TestSupport.signIn(owner)
        val app = AppDriver()
        app.click("Ranking")
        app.click(name)
        app.click("Submit for review")
        assertEquals("pending", Backend.store.lines[id]!!.status)
        // approved, a segment is not offered the way back to review, which is a route's
        Backend.store.lines[id]!!.status = "approved"
        app.back()
        app.click(name)
        app.scrollTo("Delete")
        assertFalse(app.has("Back to review"))
        // The segment is set back to pending so that it appears in the editor's queue.
        Backend.store.lines[id]!!.status = "pending"
        // The owner's app is closed before the editor signs in with a new driver.
        app.close()
        if (Backend.store.users.values.none { it.username == "mod" }) TestSupport.account("mod") // an editor
        TestSupport.signIn("mod")
        val mod = AppDriver()
        mod.click("Profile")
        mod.click("Segments to review")
        mod.click(name)
        mod.click("Reject")
        mod.type("Reason (optional)", "Too short")
        mod.click("Reject route", 1) // the dialog's button
        mod.pass(500)
        assertEquals("rejected" to "Too short", Backend.store.lines[id]!!.let { it.status to it.reviewNote })
    }

    @Test fun aUserVotesForAPendingPlace() {
        val me = TestSupport.unique("me")
        TestSupport.account(me)
        val place = TestSupport.unique("Spring ")
        TestSupport.api("POST", "places", """{"name":"$place","category":"spring","lat":43.1,"lng":20.4}""", TestSupport.account(TestSupport.unique("add")))
        TestSupport.signIn(me)
        val app = AppDriver()
        app.click("Profile")
        app.click("Verify places")
        app.await(place)
        app.click("Vote up")
        // After the vote, the place leaves this user's list.
        assertFalse(app.has(place))
        // Votes are kept per user id, and an up vote is stored as 1.
        assertEquals(1, Backend.store.places.values.single { it.name == place }.votes[Backend.store.user(me).id])
    }
}
