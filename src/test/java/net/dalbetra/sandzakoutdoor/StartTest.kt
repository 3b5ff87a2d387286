/*
 * Drives the app's start screens and home feed end to end under Robolectric against the backend
 * replacement. Each test sets up accounts and activities with TestSupport's direct API calls. It
 * then opens an AppDriver and types, clicks and awaits text as a user would, and finally checks
 * the app's session and settings or the backend's store. The backend is started once for the whole
 * class and shared by every test, so each test takes names from TestSupport.unique to keep its
 * accounts apart. Tests that change shared backend state (the offered release, a stopped backend)
 * put it back in finally blocks.
 */
package net.dalbetra.sandzakoutdoor

import net.dalbetra.sandzakoutdoor.data.AppAppearance
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.PointPayload
import net.dalbetra.sandzakoutdoor.record.PendingUploadStore
import net.dalbetra.sandzakoutdoor.stubs.DownloadManagerStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import net.dalbetra.sandzakoutdoor.stubs.backend.Release
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadManagerStandIn::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    private fun register(app: AppDriver, name: String) {
        app.click("No account yet? Create one")
        app.type("Username", name)
        app.type("Display name", "Ana $name")
        app.type("Email", "$name@example.org")
        app.type("Password", "secret1")
        app.type("Confirm password", "secret1")
        app.click("Create account")
    }

    @Test fun signInLeadsThroughHealthOnboardingToTheTabs() {
        val name = TestSupport.unique("sig")
        TestSupport.account(name)
        val app = AppDriver()
        app.type("Email", "$name@example.org")
        app.type("Password", "secret1")
        app.click("Log in")
        // healthOnboardingSeen is not set for a screen sign-in, so the watch onboarding comes
        // first and Continue leads on to the tabs.
        app.await("Connect your watch")
        app.click("Continue")
        app.await("Your feed is empty")
        // A new account follows no one, so its feed is empty, and the tree marks the Home tab as
        // selected.
        assertTrue("\"Home\" selected" in app.tree())
    }

    @Test fun registerThenVerifyTheEmailWithTheLoggedCode() {
        val name = TestSupport.unique("reg")
        val app = AppDriver()
        register(app, name)
        app.await("Verify your email")
        // The code field is found by its placeholder of underscores; once filled it is found by
        // the text "000000", which is why the second type call targets that text.
        app.type("______", "000000")
        app.click("Confirm")
        app.await("That code is not right.")
        // The correct code is read back from the line the backend logged for this email.
        app.type("000000", TestSupport.code("$name@example.org"))
        app.click("Confirm")
        app.await("Connect your watch")
        assertTrue(App.instance.session.emailVerified.value)
        assertEquals(name, App.instance.session.user.value?.username)
    }

    @Test fun registerShowsTheServersReason() {
        val name = TestSupport.unique("dup")
        TestSupport.account(name)
        val app = AppDriver()
        register(app, name)
        // TestSupport.account already registered this email, so the server refuses the
        // registration and the screen shows its reason; no session is opened.
        app.await("That email is already registered.")
        assertFalse(App.instance.session.authed.value)
    }

    @Test fun resendAndLogOutOnTheVerifyScreen() {
        val name = TestSupport.unique("res")
        val app = AppDriver()
        register(app, name)
        app.await("Verify your email")
        app.click("Resend code")
        app.await("Code sent again")
        // One logged code comes from the registration and one from the resend, so exactly 2 lines
        // mention this email.
        assertEquals(2, Backend.log.count { "for $name@example.org:" in it })
        app.click("Log out")
        app.await("No account yet? Create one")
        assertFalse(App.instance.session.authed.value)
    }

    @Test fun gateOrderPutsVerificationBeforeOnboarding() {
        val name = TestSupport.unique("gate")
        // The account is left unverified, so the login succeeds but stops at the verify gate.
        TestSupport.account(name, verified = false)
        val app = AppDriver()
        app.type("Email", "$name@example.org")
        app.type("Password", "secret1")
        app.click("Log in")
        app.await("Verify your email")
        assertFalse(App.instance.settings.healthOnboardingSeen.value)
        // Marking the email verified directly, with no code entered, is enough to move the gate on
        // to onboarding.
        App.instance.session.markEmailVerified()
        app.await("Connect your watch")
    }

    @Test fun appearanceAndLanguageAreSetOnTheSignInScreen() {
        val app = AppDriver()
        app.click("Dark")
        assertEquals(AppAppearance.DARK, App.instance.settings.appearance.value)
        app.click("Bosanski")
        // Choosing Bosanski stores the language tag "bs", and the already open screen switches to
        // Bosnian text.
        assertEquals("bs", App.instance.settings.appLanguage)
        app.await("Prijavi se") // the screen now reads in Bosnian
    }

    @Test fun updatePromptDownloadsTheReleaseAndHandsItToTheInstaller() {
        // The release file holds 2048 bytes of a running byte pattern, so the byte comparison
        // below shows the download was copied whole.
        val apk = File.createTempFile("release", ".apk").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        Backend.store.release = Release(2, "1.1", 0, apk, "")
        try {
            val app = AppDriver()
            // The device must allow this app to request package installs before the installer
            // intent can be started.
            shadowOf(app.activity.packageManager).setCanRequestPackageInstalls(true)
            app.await("Version 1.1 is available.")
            app.click("Update")
            val install = shadowOf(app.activity.application).nextStartedActivity
            // The installer is reached as an activity started with the APK MIME type, and the
            // download is saved as updates/update.apk under the external files directory.
            assertEquals("application/vnd.android.package-archive", install.type)
            val saved = File(app.activity.getExternalFilesDir(null), "updates/update.apk")
            assertTrue(saved.readBytes().contentEquals(apk.readBytes()))
            // a download that fails says so and hands nothing to the installer
            app.close()
            // Points the release at a file that does not exist, so the download fails.
            Backend.store.release = Release(2, "1.1", 0, File(apk.path + ".gone"), "")
            val again = AppDriver()
            again.click("Update")
            again.await("Update failed")
            assertNull(shadowOf(again.activity.application).nextStartedActivity)
        } finally {
            // Cleared so that tests started later are not offered an update.
            Backend.store.release = null
        }
    }

    @Test fun homeFeedFollowingAndDiscoverWithKudos() {
        val other = TestSupport.unique("oth")
        TestSupport.activity(TestSupport.account(other), "Ride of $other")
        val me = TestSupport.unique("me")
        TestSupport.account(me)
        TestSupport.signIn(me)
        val app = AppDriver()
        app.await("Your feed is empty")
        // a refresh of Following that comes after Discover was picked leaves Discover's feed on screen
        TestSupport.slowAnswer(app, { it.ex.requestURI.path.endsWith("/feed") && it.q("scope") == null }, { app.pull() }) {
            app.click("Discover")
            app.await("Ride of $other")
        }
        assertTrue(app.has("Ride of $other"))
        // inRow finds the Kudos node on that card's row, or the nearest below it; the backend then
        // records the kudos.
        app.tap(app.inRow("Ride of $other", "Kudos"))
        assertTrue(Backend.store.acts.values.first { it.title == "Ride of $other" }.kudos.isNotEmpty())
    }

    @Test fun ownActivityIsDeletedAfterConfirming() {
        val me = TestSupport.unique("del")
        val id = TestSupport.activity(TestSupport.account(me), "Ride to delete")
        TestSupport.signIn(me)
        val app = AppDriver()
        app.await("Ride to delete")
        app.swipe("Ride to delete")
        // The swipe reveals the row's Delete action, which opens a confirmation dialog.
        app.tap(app.inRow("Ride to delete", "Delete"))
        app.await("Delete activity?")
        // After the dialog opens, "Delete" matches both the row action and the dialog's button.
        // The last match is taken as the dialog's confirm.
        app.click("Delete", app.count("Delete") - 1)
        app.await("Your feed is empty")
        assertFalse(id in Backend.store.acts)
    }

    @Test fun othersActivitiesAreHiddenAndTheirAuthorsMuted() {
        val other = TestSupport.unique("mu")
        val token = TestSupport.account(other)
        val hidden = TestSupport.activity(token, "Hidden ride")
        TestSupport.activity(token, "Muted ride")
        val me = TestSupport.unique("hm")
        TestSupport.account(me)
        TestSupport.signIn(me)
        val app = AppDriver()
        app.click("Discover")
        app.await("Hidden ride")
        app.swipe("Hidden ride")
        app.tap(app.inRow("Hidden ride", "Hide"))
        // Hiding is stored per activity in hiddenBy.
        assertTrue(Backend.store.acts.getValue(hidden).hiddenBy.isNotEmpty())
        app.swipe("Muted ride")
        app.tap(app.inRow("Muted ride", "Mute"))
        // A mute is stored as a pair whose second part is the muted user's id, and the muted
        // author's other rides leave the list at once.
        assertTrue(Backend.store.mutes.any { Backend.store.users[it.second]?.username == other })
        assertFalse(app.has("Muted ride"))
    }

    @Test fun unsentUploadWaitsAndGoesOutOnRetry() {
        val me = TestSupport.unique("up")
        TestSupport.account(me)
        TestSupport.signIn(me)
        val app = AppDriver()
        app.await("Your feed is empty")
        // With the backend stopped, the queued upload cannot go out and stays in
        // PendingUploadStore. Discover still lists it from the queue.
        Backend.stop()
        try {
            PendingUploadStore.enqueue(
                app.activity,
                CreateActivityPayload("Queued ride", "mtb", "2026-10-01T07:00:00Z", 60, 60, 100.0, 0.0, 0.0,
                    points = listOf(PointPayload(0, 0, 43.1, 20.5), PointPayload(60, 0, 43.101, 20.5))),
            )
            app.click("Discover")
            app.await("Queued ride")
        } finally {
            Backend.start()
        }
        // With the backend running again, tapping the not-uploaded marker retries the upload. The
        // queue ends empty and the ride is on the server.
        app.click("Not uploaded yet")
        assertTrue(PendingUploadStore.all(app.activity).isEmpty())
        assertTrue(Backend.store.acts.values.any { it.title == "Queued ride" })
    }
}
