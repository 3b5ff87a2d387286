/*
 * Robolectric tests of an activity's detail screen, driven through AppDriver against the Backend
 * stub and checked against Backend.store. Most tests call open, which creates an owner and an
 * activity, stores the backend's Act in the act field, signs a user in and navigates from the
 * feed. Assertions then read that same act after each UI step, so they see what the server has
 * stored. Names come from TestSupport.unique so that data made by different tests in the shared
 * store does not collide.
 */
package net.dalbetra.sandzakoutdoor.feature

import net.dalbetra.sandzakoutdoor.AppDriver
import net.dalbetra.sandzakoutdoor.TestSupport
import net.dalbetra.sandzakoutdoor.inRow
import net.dalbetra.sandzakoutdoor.stubs.backend.Act
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()

        /** A 1x1 PNG. */
        val photo: File = File.createTempFile("photo", ".png").apply {
            // The file is written once, when the companion is loaded, and each test that picks a
            // photo reuses it.
            writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="))
        }
    }

    /**
     * The backend's record of the activity under test. Tests read its fields after UI actions to
     * see what the server kept.
     */
    private lateinit var act: Act

    /** [owner]'s activity "[title]" opened by [viewer] (the owner by default) from the feed. */
    private fun open(title: String, viewer: String? = null, comments: Boolean = false): AppDriver {
        val owner = TestSupport.unique("own")
        val id = TestSupport.activity(TestSupport.account(owner), title)
        act = Backend.store.acts.getValue(id)
        val me = viewer ?: owner
        // The owner's account was made above. A viewer gets an account only here, before signIn
        // needs it.
        if (viewer != null) TestSupport.account(viewer)
        TestSupport.signIn(me)
        val app = AppDriver()
        // Another user's activity is looked for under Discover rather than in the viewer's own
        // feed.
        if (viewer != null) app.click("Discover")
        app.scrollTo(title)
        // With comments set, the row's Comments button opens the detail at its comment box.
        // Otherwise tapping the title opens the top of the detail.
        if (comments) app.tap(app.inRow(title, "Comments")) else app.click(title)
        // Waiting for text that only the opened screen shows makes sure the detail has loaded
        // before the caller acts.
        app.await(if (comments) "Add a comment" else "ASCENT")
        return app
    }


    @Test fun showsStatsGraphAndAchievements() {
        val token = TestSupport.account(TestSupport.unique("seg"))
        // Another account makes a segment before the ride exists. Its name must later appear on
        // the ride's page under ACHIEVEMENTS.
        TestSupport.api("POST", "segments", """{"name":"Hill sprint","points":[{"lat":43.1009,"lng":20.5},{"lat":43.1100,"lng":20.5}]}""", token)
        val app = open("Stats ride")
        assertTrue(app.has("2.0 km"))
        assertTrue(app.has("Drag across the chart to see values"))
        assertTrue(app.has("ACHIEVEMENTS"))
        assertTrue(app.has("Hill sprint"))
    }

    @Test fun openedAtItsCommentsTakesAComment() {
        val app = open("Comment ride", comments = true)
        app.type("Add a comment", "Lovely climb")
        app.click("Send")
        app.await("COMMENTS · 1")
        assertEquals("Lovely climb", act.comments.single().body)
    }

    @Test fun kudosIsGivenAndTakenBack() {
        // a title without "Kudos" in it, and the row scrolled into view: the ride's achievements
        // (routes and segments of other tests on its line) can push it below the screen
        val app = open("Praised ride", viewer = TestSupport.unique("fan"))
        app.scrollTo("Kudos")
        app.click("Kudos")
        // This polls up to 50 times, 100 ms apart, so the request has about five seconds to reach
        // the server. Once kudos is non-empty, the remaining rounds do nothing.
        repeat(50) { if (act.kudos.isEmpty()) app.pass(100) } // once the server has answered
        assertEquals(1, act.kudos.size)
        app.click("Kudos")
        repeat(50) { if (act.kudos.isNotEmpty()) app.pass(100) }
        assertEquals(0, act.kudos.size)
    }

    @Test fun aUserIsTaggedAndUntagged() {
        val friend = TestSupport.unique("frd")
        TestSupport.account(friend)
        val app = open("Tag ride")
        app.scrollTo("Tag a person")
        app.click("Tag a person")
        app.type("Search users", friend)
        app.click("@$friend")
        app.await("TAGGED")
        assertEquals(1, act.tagged.size)
        app.click("Remove $friend")
        assertTrue(act.tagged.isEmpty())
    }

    @Test fun photosAreAddedCoveredDeletedAndViewed() {
        val app = open("Photo ride")
        app.scrollTo("PHOTOS")
        app.click("Add")
        app.pick(photo)
        app.click("Add")
        app.pick(photo)
        assertEquals(2, act.photos.size)
        // The first photo added becomes the cover.
        assertTrue(act.photos[0].isCover)
        app.click("Edit", 1) // the second photo's menu (the first "Edit" is the first photo's)
        app.click("Set as cover")
        assertTrue(act.photos[1].isCover)
        app.click("Edit", 0)
        // After Edit on the first photo, the last Delete on screen is the menu's item, so the
        // index counts from the end.
        app.click("Delete", app.count("Delete") - 1)
        assertEquals(1, act.photos.size)
        // With one photo left, the gallery button reads "Photos 1". Opening it adds a second
        // window, and back removes it again.
        app.click("Photos 1")
        assertEquals(2, app.windowCount())
        app.back()
        assertEquals(1, app.windowCount())
    }

    @Test fun favouritedHiddenAndUnhiddenByAnotherUser() {
        val app = open("Shared ride", viewer = TestSupport.unique("vw"))
        // A non-owner is shown neither Edit nor Delete.
        assertFalse(app.has("Edit") || app.has("Delete"))
        app.click("Save")
        assertEquals(1, act.favoritedBy.size)
        app.click("Hide")
        assertEquals(1, act.hiddenBy.size)
        app.click("Unhide")
        assertTrue(act.hiddenBy.isEmpty())
    }

    @Test fun ownerEditsNameDescriptionVisibilityAndBike() {
        val owner = TestSupport.unique("edt")
        val token = TestSupport.account(owner)
        TestSupport.api("POST", "bikes", """{"name":"Scott Spark","type":"mtb"}""", token)
        // The owner and the bike are made here directly rather than through open, so that the bike
        // exists before the activity screen loads.
        act = Backend.store.acts.getValue(TestSupport.activity(token, "Edit ride"))
        TestSupport.signIn(owner)
        val app = AppDriver()
        app.click("Edit ride")
        app.await("ASCENT")
        app.click("Edit")
        app.type("Edit ride", "Evening loop")
        app.type("How did it go?", "Windy")
        // "Only me" is the choice the store records as visibility "private".
        app.click("Only me")
        app.click("Scott Spark")
        // Index 1 is the second "Save" on screen, the edit form's button.
        app.click("Save", 1)
        app.await("Evening loop")
        assertEquals(listOf("Evening loop", "Windy", "private", "Scott Spark"),
            listOf(act.title, act.description, act.visibility, Backend.store.bikes[act.bikeId]?.name))
    }

    @Test fun submittedAsARouteForReview() {
        val app = open("Route ride")
        app.click("Submit for review")
        // The second "Submit for review" confirms the first.
        app.click("Submit for review", 1)
        app.await("Sent for review")
        // Submitting creates a new line of kind "route", owned by the activity's owner and waiting
        // with status "pending".
        assertTrue(Backend.store.lines.values.any { it.kind == "route" && it.ownerId == act.ownerId && it.status == "pending" })
    }

    @Test fun deletedAfterConfirmingAndBackToTheFeed() {
        val app = open("Gone ride")
        app.click("Delete")
        app.await("Delete activity?")
        // As with photos, the last Delete on screen is the confirming dialog's button.
        app.click("Delete", app.count("Delete") - 1)
        app.await("Your feed is empty")
        assertFalse(act.id in Backend.store.acts)
    }

    @Test fun othersMayNotChangeTheActivity() {
        val other = TestSupport.unique("oth")
        open("Guarded ride", viewer = other)
        val token = TestSupport.account(TestSupport.unique("x"))
        // A third account, neither owner nor viewer, tries to rename the activity straight through
        // the API.
        val reply = TestSupport.api("PATCH", "activities/${act.id}", """{"title":"Mine now"}""", token)
        assertTrue(reply.contains("error"))
        assertEquals("Guarded ride", act.title)
    }

    @Test fun aFailedUploadIsShown() {
        val app = open("Offline ride")
        app.scrollTo("PHOTOS")
        app.click("Add")
        // Stopping the server after the picker is open makes the upload fail. The finally block
        // starts it again so that later tests have a server.
        Backend.stop()
        try {
            app.pick(photo)
            app.scrollTo("Failed to connect")
        } finally {
            Backend.start()
        }
        assertTrue(act.photos.isEmpty())
    }
}
