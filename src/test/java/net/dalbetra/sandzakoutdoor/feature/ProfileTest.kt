/*
 * Robolectric tests of the Profile tab. Each test makes accounts and activities, either through
 * TestSupport or directly through the API, then signs in and checks what the tab shows. The first
 * test ends by logging out and checking the session.
 */
package net.dalbetra.sandzakoutdoor.feature

import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.AppDriver
import net.dalbetra.sandzakoutdoor.TestSupport
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    @Test fun profileTabShowsTotalsAndActivitiesAndLogsOut() {
        val me = TestSupport.unique("me")
        val token = TestSupport.account(me)
        TestSupport.activity(token, "First ride")
        TestSupport.activity(token, "Second ride")
        TestSupport.signIn(me)
        val app = AppDriver()
        app.click("Profile")
        app.await("@$me")
        assertTrue(app.has("4.0 km")) // both rides' distance, summed
        app.scrollTo("First ride")
        app.click("First ride")
        app.await("ASCENT")
        app.back()
        app.scrollTo("Log out")
        app.click("Log out")
        app.await("Log in")
        // After logging out, the session holds no user.
        assertNull(App.instance.session.user.value)
    }

    @Test fun favouritesListTheSavedActivities() {
        val me = TestSupport.unique("me")
        val other = TestSupport.activity(TestSupport.account(TestSupport.unique("oth")), "Saved ride")
        // The favourite is made through the API before the user signs in.
        TestSupport.api("POST", "activities/$other/favorite", null, TestSupport.account(me))
        TestSupport.signIn(me)
        val app = AppDriver()
        app.click("Profile")
        app.click("Favorites")
        app.click("Saved ride")
        app.await("ASCENT")
    }
}
