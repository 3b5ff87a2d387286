/*
 * Drives the social screens through an AppDriver: finding users, following, muting, messages,
 * kudos, notifications, moderator bans and hidden activities. After each step it checks
 * Backend.store. Setup that needs a second user, such as follows, kudos or hiding, is done through
 * TestSupport.api with that user's token before the app opens. Afterwards, hub or profileOf walks
 * to the screen under test. The store is shared across the class, so fixed names such as mod and
 * boss are created only when missing.
 */
package net.dalbetra.sandzakoutdoor.feature

import net.dalbetra.sandzakoutdoor.AppDriver
import net.dalbetra.sandzakoutdoor.TestSupport
import net.dalbetra.sandzakoutdoor.stubs.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SocialTest {
    companion object {
        @JvmStatic @BeforeClass fun start() = TestSupport.start()
    }

    private fun id(name: String) = Backend.store.user(name).id

    /** [me] signed in, on the social hub (the home header's avatar shows their initial). */
    private fun hub(me: String): AppDriver {
        TestSupport.signIn(me)
        val app = AppDriver()
        // The header avatar is found by its initial, e.g. "M" for a username starting with "me".
        app.click(me.take(1).uppercase())
        app.await("Your activity")
        return app
    }

    /** From the hub to [name]'s profile through Find friends. */
    private fun AppDriver.profileOf(name: String) {
        click("Find friends")
        type("Search by name or username", name)
        click("@$name")
        // The Message button appears only once the profile has loaded.
        await("Message")
    }

    @Test fun findsAFriendFollowsMutesAndListsThem() {
        val me = TestSupport.unique("me")
        val friend = TestSupport.unique("fr")
        TestSupport.account(me)
        TestSupport.account(friend)
        val app = hub(me)
        app.profileOf(friend)
        app.click("Follow")
        assertEquals(2, app.count("Following")) // the count's label and the button
        assertTrue(Backend.store.follows(id(me), id(friend)))
        app.click("Mute")
        // Each mute is kept as a (muter, muted) pair of ids.
        assertTrue((id(me) to id(friend)) in Backend.store.mutes)
        app.click("Unmute")
        assertFalse((id(me) to id(friend)) in Backend.store.mutes)
        app.click("Followers")
        // The friend's Followers list now holds the signed-in user.
        app.await("@$me")
        app.back()
        // Index 1 is the second match for "Following", which is the button, since the first is the
        // count's label.
        app.click("Following", 1) // the button: unfollow
        assertFalse(Backend.store.follows(id(me), id(friend)))
    }

    @Test fun sendsAMessageAndListsTheConversation() {
        val me = TestSupport.unique("me")
        val friend = TestSupport.unique("fr")
        TestSupport.account(me)
        TestSupport.account(friend)
        val app = hub(me)
        app.profileOf(friend)
        app.click("Message")
        app.await("Send the first message")
        app.type("Write a message", "See you at the trailhead")
        app.click("Send")
        app.await("See you at the trailhead")
        // The check takes the newest message from this user in the store, not just any message.
        assertEquals("See you at the trailhead", Backend.store.msgs.last { it.fromId == id(me) }.body)
        repeat(4) { app.back() }
        app.click("Messages")
        // The conversation row marks its last message as the user's own with "You:".
        app.await("You: See you at the trailhead")
    }

    @Test fun hubShowsKudosFriendsAndActivities() {
        val me = TestSupport.unique("me")
        val fan = TestSupport.unique("fan")
        val myToken = TestSupport.account(me)
        val fanToken = TestSupport.account(fan)
        val act = TestSupport.activity(myToken, "Sunday climb")
        // The fan follows and gives kudos through the API as themselves, before the app opens.
        TestSupport.api("POST", "users/$me/follow", null, fanToken)
        TestSupport.api("POST", "activities/$act/kudos", null, fanToken)
        val app = hub(me)
        // The activity row shows its title with its sport.
        app.await("Sunday climb · MTB")
        app.click("Friends")
        app.await("@$fan")
        // The fan follows this user, but this user follows no one yet.
        assertTrue(app.has("Not following anyone yet"))
        app.click("Follow") // back, from the row
        assertTrue(Backend.store.follows(id(me), id(fan)))
        app.back()
        app.click("Activities")
        app.click("Sunday climb")
        // The ASCENT label shows the activity's detail screen has opened.
        app.await("ASCENT")
    }

    @Test fun aNotificationOpensItsUser() {
        val me = TestSupport.unique("me")
        val fan = TestSupport.unique("fan")
        TestSupport.account(me)
        TestSupport.api("POST", "users/$me/follow", null, TestSupport.account(fan))
        TestSupport.signIn(me)
        val app = AppDriver()
        app.click("Notifications")
        // A follow made through the API produced this notification, and tapping it opens the
        // follower's profile.
        app.click("$fan started following you")
        app.await("@$fan")
        assertTrue(Backend.store.notifs.none { it.userId == id(me) && !it.read }) // opening the list marks them read
    }

    @Test fun aModeratorBansAndUnbans() {
        val user = TestSupport.unique("usr")
        TestSupport.account(user)
        if (Backend.store.users.values.none { it.username == "mod" }) TestSupport.account("mod") // an editor (see TestSupport.start)
        val app = hub("mod")
        app.profileOf(user)
        app.click("Ban for 7 days")
        app.await("Banned")
        assertTrue(Backend.store.user(user).banned)
        app.click("Unban")
        assertFalse(Backend.store.user(user).banned)
        // an admin can't be banned, by a moderator or anyone
        if (Backend.store.users.values.none { it.username == "boss" }) TestSupport.account("boss")
        // The test logs in as mod through the API and cuts the token out of the JSON reply,
        // between "token":" and the next quote. It then asks for a permanent ban on boss (days 0).
        // The reply has to carry an error.
        assertTrue(TestSupport.api("POST", "admin/users/boss/ban", "{\"days\":0}", TestSupport.api("POST", "auth/login", "{\"email\":\"mod@example.org\",\"password\":\"secret1\"}").substringAfter("\"token\":\"").substringBefore('"')).contains("error"))
        // The refused ban left boss unbanned.
        assertFalse(Backend.store.user("boss").banned)
    }

    @Test fun opensAProfileFromTheFeedAndUnhidesActivities() {
        val me = TestSupport.unique("me")
        val other = TestSupport.unique("oth")
        val myToken = TestSupport.account(me)
        val token = TestSupport.account(other)
        TestSupport.activity(token, "Seen ride")
        val hidden = TestSupport.activity(token, "Hidden ride")
        // The signed-in user hides the other rider's activity through the API, so it drops out of
        // their view of that profile.
        TestSupport.api("POST", "activities/$hidden/hide", null, myToken)
        TestSupport.signIn(me)
        val app = AppDriver()
        app.click("Discover")
        app.scrollTo("Seen ride")
        app.click("Seen ride")
        // The author's name on the opened activity leads to their profile.
        app.click(other)
        // The button counts this viewer's hidden activities from that user. Tapping it unhides
        // them all.
        app.click("Show 1 hidden activities")
        // Unhiding removes the viewer from hiddenBy, and no one else had hidden it.
        assertTrue(Backend.store.acts.getValue(hidden).hiddenBy.isEmpty())
    }
}
