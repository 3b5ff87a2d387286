/*
 * Drives the Profile tab's Settings, My bikes, Users and Pro features screens through an AppDriver
 * against the in-process Backend, then reads Backend.store to check what each screen saved. Every
 * test signs in through profile or staff first. Profile makes a fresh account unless given one,
 * while staff reuses a fixed name such as root and creates it only when missing, because the store
 * set up once by TestSupport.start lasts for the whole class. Two tests bend the backend: one
 * throws from Backend.before for a chosen request, and another holds one answer back with
 * TestSupport.slowAnswer so that replies arrive out of order.
 */
package net.dalbetra.sandzakoutdoor.feature

import android.graphics.Bitmap
import androidx.health.connect.client.HealthConnectClient
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.AppDriver
import net.dalbetra.sandzakoutdoor.TestSupport
import net.dalbetra.sandzakoutdoor.data.AppAppearance
import net.dalbetra.sandzakoutdoor.record.FollowCueMode
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import net.dalbetra.sandzakoutdoor.stubs.backend.HttpError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Settings, bikes, user management and Pro control, reached from the Profile tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    /** [me] (a new account unless given) signed in, on the Profile tab. */
    private fun profile(me: String = TestSupport.unique("me").also { TestSupport.account(it) }): AppDriver {
        TestSupport.signIn(me)
        // Waiting for the @handle makes sure the Profile tab has loaded this user before the
        // caller goes on.
        return AppDriver().apply { click("Profile"); await("@$me") }
    }

    /**
     * Fixed staff names outlive a single test in the shared store, so the account is created only
     * when no user has that username yet.
     */
    private fun staff(name: String) = profile(name.also { n -> if (Backend.store.users.values.none { it.username == n }) TestSupport.account(n) })

    @Test fun settingsSaveNameBioAndAvatarThenRemoveIt() {
        val me = TestSupport.unique("me")
        TestSupport.account(me)
        val app = profile(me)
        app.click("Settings")
        app.type("NAME", "Ana Hodžić")
        app.type("BIO", "Gravel")
        app.click("Save profile")
        app.await("Profile saved")
        // This is the live record in the store, so the later asserts read whatever the app's
        // requests have since written into it.
        val user = Backend.store.user(me)
        assertEquals("Ana Hodžić" to "Gravel", user.displayName to user.bio)
        // The picker is handed a real 300×200 PNG file, so the upload carries actual image bytes.
        val png = File.createTempFile("avatar", ".png").apply {
            outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        app.click("Add photo")
        app.pick(png)
        app.await("Remove photo")
        // The saved URL points at the backend's own files/ path, which shows the upload went
        // through before the profile was updated.
        assertTrue(user.avatarUrl!!.startsWith(Backend.baseUrl))
        app.click("Remove photo")
        app.await("Add photo")
        // Remove photo sends an empty avatar URL, which the backend keeps as null.
        assertNull(user.avatarUrl)
        // when the stored profile does not come, nothing is saved over it
        app.back()
        // The hook runs ahead of each request and fails only the GET of this user's profile, so
        // Settings opens without the stored values.
        Backend.before = { if (it.ex.requestMethod == "GET" && it.ex.requestURI.path.endsWith("/users/$me")) throw HttpError(503, "Down for a moment.") }
        try {
            app.click("Settings")
            app.await("Something went wrong")
            app.click("Save profile")
            app.pass(500)
        } finally {
            // Reset in finally so that later tests in the class get a normal backend even if an
            // await above fails.
            Backend.before = {}
        }
        // The bio saved earlier survives: Save on a screen that never loaded the profile wrote
        // nothing over it.
        assertEquals("Gravel", user.bio)
    }

    @Test fun appearanceAndCueModeAreKeptAndHealthConnectOpens() {
        val app = profile()
        app.click("Settings")
        app.click("Dark")
        // The choice takes effect on the click, with no Save, and is read straight from the app's
        // settings.
        assertEquals(AppAppearance.DARK, App.instance.settings.appearance.value)
        app.click("Screen and voice")
        app.click("Off")
        // kept as the raw value FollowCueMode reads back
        assertEquals(FollowCueMode.OFF, FollowCueMode.from(App.instance.settings.followCueMode))
        app.back()
        app.click("Settings")
        // Leaving and reopening Settings still shows Off, so the mode is read back from storage
        // rather than kept on the screen.
        app.await("Off")
        app.click("Open Health Connect permissions")
        // Robolectric records the started intent instead of opening it, so the action of the next
        // started activity is checked.
        assertEquals(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS, shadowOf(app.activity.application).nextStartedActivity.action)
    }

    @Test fun languageChangeRecreatesTheAppInThatLanguageBackOnSettings() {
        val me = TestSupport.unique("me").also { TestSupport.account(it) }
        val app = profile(me)
        app.click("Settings")
        app.click("bosanski")
        app.await("Postavke") // the activity came back, in Bosnian, on Settings
        assertEquals("bs", App.instance.settings.appLanguage)
        app.click("English")
        // Switching back to English also recreates the activity on Settings.
        app.await("Settings")
        // Settings stands once on the back stack: one Back leaves it
        app.back()
        app.await("@$me")
    }

    @Test fun deletingTheAccountSignsOut() {
        val me = TestSupport.unique("me")
        TestSupport.account(me)
        val app = profile(me)
        app.click("Settings")
        app.click("Delete account")
        app.click("Delete account", 2) // the dialog's button
        app.await("Log in")
        // The account's record is gone from the store, not just the session.
        assertTrue(Backend.store.users.values.none { it.username == me })
    }

    @Test fun bikesAreAddedEditedRetiredAndDeleted() {
        val me = TestSupport.unique("me")
        TestSupport.account(me)
        val app = profile(me)
        app.click("My bikes")
        app.await("No bikes yet")
        app.click("Add bike")
        // Fields are found by their hint, or by the text they hold, as with Grizl below.
        app.type("e.g. Trail bike", "Grizl")
        app.click("Gravel")
        app.click("Save")
        app.click("Grizl")
        app.type("Grizl", "Grizl 7")
        app.click("Road")
        app.click("Retired")
        app.click("Save")
        // The row's subtitle shows the new type and the retired state after the edit.
        app.await("Road · Retired")
        // A fresh account owns exactly this one bike, so single() finds it.
        val bike = Backend.store.bikes.values.single { it.ownerId == Backend.store.user(me).id }
        assertEquals(Triple("Grizl 7", "road", true), Triple(bike.name, bike.type, bike.retired))
        app.click("Grizl 7")
        app.click("Delete")
        app.await("No bikes yet")
        assertFalse(bike.id in Backend.store.bikes)
    }

    @Test fun superadminSearchesPagesSetsRolesBansAndUnbans() {
        val prefix = TestSupport.unique("rider")
        // Suffixes 10 to 40 give 31 accounts; "prefix-1" then matches only 10 to 19, and
        // "prefix-10" matches only one.
        repeat(31) { TestSupport.account("$prefix-${it + 10}", verified = false) }
        val app = staff("root")
        app.click("Users")
        app.type("Search users", prefix)
        app.scrollTo("$prefix-40") // the 31st, on the second page
        // the answer for a query typed before comes after the one for the query now typed: the list keeps the latter
        TestSupport.slowAnswer(app, { it.query["q"] == "$prefix-1" }, { app.type(prefix, "$prefix-1") }) {
            app.type("$prefix-1", "$prefix-10")
            app.await("$prefix-10@example.org")
        }
        // prefix-11 would show only if the late "prefix-1" answer, which lists 10 to 19, had
        // replaced the list.
        assertFalse(app.has("$prefix-11"))
        app.click("Options")
        app.click("Editor")
        // Options acts on the one row left in the list, prefix-10.
        assertEquals("editor", Backend.store.user("$prefix-10").role)
        app.click("Options")
        app.click("Ban permanently")
        app.await("Banned")
        assertTrue(Backend.store.user("$prefix-10").bannedForever)
        app.click("Options")
        app.click("Unban")
        // Unban clears both the permanent flag and any end date, so banned reads false.
        assertFalse(Backend.store.user("$prefix-10").banned)
    }

    @Test fun proFlagsAreSetReadBackAndRidesRematched() {
        val app = staff("root")
        app.click("Pro features")
        app.await("Voice cues")
        app.click("On", 2) // the third switch: voice cues
        // False marks voice cues as Pro-only rather than free for all.
        assertEquals(false, Backend.store.proFree["voice"])
        app.back()
        app.click("Pro features")
        // Reopening shows the switch as Off, so the flags are read back from the backend.
        app.await("Off")
        app.click("Off") // back to free for all
        assertEquals(true, Backend.store.proFree["voice"])
        app.scrollTo("Rematch all rides")
        app.click("Rematch all rides")
        // The reply reports how many activities were started, after this text.
        app.await("Started for")
    }
}
