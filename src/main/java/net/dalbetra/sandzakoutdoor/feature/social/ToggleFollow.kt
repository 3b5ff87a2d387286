/*
 * Two suspend helpers change the follow or mute relationship with a user based on the profile
 * snapshot p. Each one discards any failure from the repository call and then reloads the profile
 * and activities through load. busy is set before the network call and cleared after it.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.UserProfile

// Follows or unfollows the user, ignoring failures, then reloads the profile.
internal suspend fun toggleFollow(
    busy: MutableState<Boolean>,
    p: UserProfile,
    username: String,
    scope: CoroutineScope,
    profile: MutableState<UserProfile?>,
    activities: MutableState<List<Activity>>,
) {
    busy.value = true
    runCatching {
        // The direction comes from p as it was when the action started: isFollowing true sends
        // unfollow, and false sends follow.
        if (p.isFollowing) ApiClient.repo.unfollow(username)
        else ApiClient.repo.follow(username)
    }
    busy.value = false
    // The reload runs whether or not the call failed, so the shown flags come from the server's
    // answer rather than a local flip.
    load(scope, username, profile, activities)
}

// Mutes or unmutes the user, ignoring failures, then reloads the profile.
internal suspend fun toggleMute(
    busy: MutableState<Boolean>,
    p: UserProfile,
    username: String,
    scope: CoroutineScope,
    profile: MutableState<UserProfile?>,
    activities: MutableState<List<Activity>>,
) {
    busy.value = true
    runCatching {
        if (p.isMuted) ApiClient.repo.unmuteUser(username)
        else ApiClient.repo.muteUser(username)
    }
    busy.value = false
    load(scope, username, profile, activities)
}
