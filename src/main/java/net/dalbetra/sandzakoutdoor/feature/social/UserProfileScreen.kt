/*
 * Shows one user's profile: a progress indicator until the profile arrives, then a lazy list with
 * the profile card, extra items for other users, and the user's activities filtered by sport.
 * UserProfileScreen holds the profile, activity list, sport filter and busy states. It hands them
 * to the item builders, which receive the states they may update. load fills profile and
 * activities from ApiClient.repo on a coroutine in the screen's scope. StatItem draws a value over
 * a label, tappable only when given a click action.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.R
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.data.UserProfile
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
fun UserProfileScreen(nav: NavController, username: String) {
    val c = Theme.colors
    val scope = rememberCoroutineScope()
    // A null value keeps the content on the progress indicator, which covers both a pending fetch
    // and a failed one.
    val profile = remember { mutableStateOf<UserProfile?>(null) }
    val activities = remember { mutableStateOf<List<Activity>>(emptyList()) }
    // Sport filter; null shows all activities.
    val selectedSport = remember { mutableStateOf<Sport?>(null) }
    // Never read in this function. It is passed to the card and button builders together with the
    // profile and activity states.
    val busy = remember { mutableStateOf(false) }

    // Runs again whenever username changes. load only launches a coroutine in scope and returns,
    // so the effect itself finishes at once.
    LaunchedEffect(username) { load(scope, username, profile, activities) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(username, style = AppType.headline, color = c.textPrimary) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = c.textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.surface),
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        containerColor = c.bg,
    ) { pad ->
        val p = profile.value
        // While there is no profile, only the centered indicator is drawn. return@Scaffold skips
        // the list below.
        if (p == null) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = c.accent)
            }
            return@Scaffold
        }
        // Activities carry the sport as its raw string, so the match is against Sport.raw.
        val visibleActivities = activities.value
            .filter { selectedSport.value == null || it.sport == selectedSport.value!!.raw }

        // Sports the user has activities in, to surface in the sport tabs.
        val sportsInUse = remember(activities.value) {
            // Tabs follow Sport.entries order, not activity order. An activity whose raw sport
            // matches no entry gets no tab and shows only under "All".
            val raws = activities.value.map { it.sport }.toSet()
            Sport.entries.filter { it.raw in raws }
        }
        // The Scaffold inner padding comes first, then the lg spacing, so content clears the top
        // bar and also keeps a margin.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad).padding(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.lg),
        ) {
            item { ProfileCardItem(p, c, scope, username, busy, profile, activities, nav) }
            // Follow, message and mute are for other users only.
            if (!p.isMe) {
                item { UserProfileButtonsItem(p, c, scope, username, nav, busy, profile, activities) }
                // UserProfileHeaderItem returns something that is called with the item scope
                // (this) as its argument, unlike the neighbouring items.
                item { UserProfileHeaderItem(c, scope, p, username, busy, profile, activities)(this) }
            }
            // Sport tabs and the activity list, only when the user has any activities at all.
            if (activities.value.isNotEmpty()) {
                // sportsInUse is keyed on the activity list, so the tabs change only when new
                // activities arrive, not when the filter changes.
                item { SportTabsItem(sportsInUse, selectedSport) }
                // Keying by id keeps each row's identity when the sport filter removes or restores
                // rows. LazyColumn requires these ids to be unique within the list.
                items(visibleActivities, key = { it.id }) { ActivityItem(it, nav) }
                item { Spacer(Modifier.height(Theme.Space.lg)) }
            }
        }
    }
}

/**
 * Fetches the profile and the user's activities into their states; a failed user fetch leaves
 * the profile null and a failed activity fetch an empty list.
 */
internal fun load(
    scope: CoroutineScope,
    username: String,
    profile: MutableState<UserProfile?>,
    activities: MutableState<List<Activity>>,
) {
    // The two fetches run in sequence. For a moment the profile is set while activities is still
    // empty, so the card appears before the tabs and rows.
    scope.launch {
        // Any exception from getUser becomes null here, leaving the screen on the indicator.
        profile.value = runCatching { ApiClient.repo.getUser(username) }.getOrNull()
        activities.value = runCatching { ApiClient.repo.userActivities(username) }.getOrDefault(emptyList())
    }
}

@Composable
internal fun StatItem(value: String, label: String, onClick: (() -> Unit)? = null) {
    val c = Theme.colors
    // clip comes before the optional clickable, so the tap ripple stays inside the rounded chip
    // shape.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .then(
                if (onClick != null) {
                    // Padding is added only in the tappable case, which widens the touch and
                    // ripple area. With onClick null the column takes exactly its text size.
                    Modifier
                        .clickable { onClick() }
                        .padding(horizontal = Theme.Space.md, vertical = Theme.Space.xs)
                } else {
                    Modifier
                }
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Value sits above the label, both centered horizontally. Each is a plain String, so any
        // formatting of the number is up to the caller.
        Text(value, style = AppType.stat, color = c.textPrimary)
        Text(label, style = AppType.caption, color = c.textTertiary)
    }
}
