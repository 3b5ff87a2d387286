package net.dalbetra.sandzakoutdoor

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import net.dalbetra.sandzakoutdoor.data.AppAppearance
import net.dalbetra.sandzakoutdoor.record.PendingUploadStore
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.PointPayload
import net.dalbetra.sandzakoutdoor.stubs.DownloadManagerStandIn
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import net.dalbetra.sandzakoutdoor.stubs.backend.Release
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DownloadManagerStandIn::class])
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    /** Swipes the feed row showing [row] open and taps its [action]. */
    private fun rowAction(row: String, action: String) {
        rule.onAllNodesWithText(row).onFirst().performTouchInput { swipeLeft() }
        rule.inRow(row, hasText(action)).performClick()
    }

    private fun register(name: String) {
        rule.click("No account yet? Create one")
        rule.type("Username", name)
        rule.type("Display name", "Ana $name")
        rule.type("Email", "$name@example.org")
        rule.type("Password", "secret1")
        rule.type("Confirm password", "secret1")
        rule.click("Create account")
    }

    @Test fun signInLeadsThroughHealthOnboardingToTheTabs() {
        val name = TestSupport.unique("sig")
        TestSupport.account(name)
        rule.type("Email", "$name@example.org")
        rule.type("Password", "secret1")
        rule.click("Log in")
        rule.await("Connect your watch")
        rule.click("Continue")
        rule.await("Your feed is empty")
        rule.onNodeWithText("Home").assertIsSelected()
    }

    @Test fun registerThenVerifyTheEmailWithTheLoggedCode() {
        val name = TestSupport.unique("reg")
        register(name)
        rule.await("Verify your email")
        rule.type("______", "000000")
        rule.click("Confirm")
        rule.await("That code is not right.")
        rule.type("000000", TestSupport.code("$name@example.org"))
        rule.click("Confirm")
        rule.await("Connect your watch")
        assertTrue(App.instance.session.emailVerified.value)
        assertEquals(name, App.instance.session.user.value?.username)
    }

    @Test fun registerShowsTheServersReason() {
        val name = TestSupport.unique("dup")
        TestSupport.account(name)
        register(name)
        rule.await("That email is already registered.")
        assertFalse(App.instance.session.authed.value)
    }

    @Test fun resendAndLogOutOnTheVerifyScreen() {
        val name = TestSupport.unique("res")
        register(name)
        rule.await("Verify your email")
        rule.click("Resend code")
        rule.await("Code sent again")
        assertEquals(2, Backend.log.count { "for $name@example.org:" in it })
        rule.click("Log out")
        rule.await("No account yet? Create one")
        assertFalse(App.instance.session.authed.value)
    }

    @Test fun gateOrderPutsVerificationBeforeOnboarding() {
        val name = TestSupport.unique("gate")
        TestSupport.account(name, verified = false)
        rule.type("Email", "$name@example.org")
        rule.type("Password", "secret1")
        rule.click("Log in")
        rule.await("Verify your email")
        assertFalse(App.instance.settings.healthOnboardingSeen.value)
        App.instance.session.markEmailVerified()
        rule.await("Connect your watch")
    }

    @Test fun appearanceAndLanguageAreSetOnTheSignInScreen() {
        rule.click("Dark")
        rule.waitForIdle()
        assertEquals(AppAppearance.DARK, App.instance.settings.appearance.value)
        rule.click("Bosanski")
        rule.waitForIdle()
        assertEquals("bs", App.instance.settings.appLanguage)
    }

    @Test fun updatePromptDownloadsTheReleaseAndHandsItToTheInstaller() {
        val apk = File.createTempFile("release", ".apk").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        Backend.store.release = Release(2, "1.1", 0, apk, "")
        shadowOf(rule.activity.packageManager).setCanRequestPackageInstalls(true)
        try {
            rule.activityRule.scenario.recreate()
            rule.await("Version 1.1 is available.")
            rule.click("Update")
            rule.waitUntil(10_000) { shadowOf(rule.activity.application).peekNextStartedActivity() != null }
            val install = shadowOf(rule.activity.application).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            val saved = File(rule.activity.getExternalFilesDir(null), "updates/update.apk")
            assertTrue(saved.readBytes().contentEquals(apk.readBytes()))
        } finally {
            Backend.store.release = null
        }
    }

    @Test fun homeFeedFollowingAndDiscoverWithKudos() {
        val other = TestSupport.unique("oth")
        val otherToken = TestSupport.account(other)
        TestSupport.activity(otherToken, "Ride of $other")
        val me = TestSupport.unique("me")
        TestSupport.account(me)
        TestSupport.signIn(me)
        rule.await("Your feed is empty")
        rule.click("Discover")
        rule.await("Ride of $other")
        rule.inRow("Ride of $other", hasContentDescription("Kudos")).performClick()
        rule.waitUntil(10_000) { Backend.store.acts.values.first { it.title == "Ride of $other" }.kudos.isNotEmpty() }
    }

    @Test fun ownActivityIsDeletedAfterConfirming() {
        val me = TestSupport.unique("del")
        val id = TestSupport.activity(TestSupport.account(me), "Ride to delete")
        TestSupport.signIn(me)
        rule.await("Ride to delete")
        rowAction("Ride to delete", "Delete")
        rule.await("Delete activity?")
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        rule.await("Your feed is empty")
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
        rule.click("Discover")
        rule.await("Hidden ride")
        rowAction("Hidden ride", "Hide")
        rule.waitUntil(10_000) { Backend.store.acts.getValue(hidden).hiddenBy.isNotEmpty() }
        rowAction("Muted ride", "Mute")
        rule.waitUntil(10_000) { Backend.store.mutes.any { Backend.store.users[it.second]?.username == other } }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Muted ride").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun unsentUploadWaitsAndGoesOutOnRetry() {
        val me = TestSupport.unique("up")
        TestSupport.account(me)
        TestSupport.signIn(me)
        rule.await("Your feed is empty")
        Backend.stop()
        try {
            PendingUploadStore.enqueue(
                rule.activity,
                CreateActivityPayload("Queued ride", "mtb", "2026-10-01T07:00:00Z", 60, 60, 100.0, 0.0, 0.0,
                    points = listOf(PointPayload(0, 0, 43.1, 20.5), PointPayload(60, 0, 43.101, 20.5))),
            )
            rule.click("Discover")
            rule.await("Queued ride")
        } finally {
            Backend.start()
        }
        rule.click("Not uploaded yet")
        rule.waitUntil(10_000) { PendingUploadStore.all(rule.activity).isEmpty() }
        assertTrue(Backend.store.acts.values.any { it.title == "Queued ride" })
    }
}
