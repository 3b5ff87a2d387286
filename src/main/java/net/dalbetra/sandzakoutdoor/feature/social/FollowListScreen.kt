/*
 * Shows one user's followers, or the accounts they follow, as a scrollable list under a top bar
 * with a back button. The list is fetched once per username and direction into a nullable state.
 * Null means not loaded yet, and the body stays blank. A failed call becomes an empty list, so the
 * user sees the empty message rather than an error.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.UserListItem
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** Who follows [username] ([followers]), or whom they follow. */
@Composable
fun FollowListScreen(nav: NavController, username: String, followers: Boolean) {
    val c = Theme.colors
    // Null until the first fetch ends. While a new username or direction loads, the old list stays
    // in place.
    val users = remember { mutableStateOf<List<UserListItem>?>(null) }
    LaunchedEffect(username, followers) {
        users.value = runCatching {
            if (followers) ApiClient.repo.followers(username) else ApiClient.repo.following(username)
        }.getOrDefault(emptyList())
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { FollowListLabel(followers, c)() },
                navigationIcon = { BackNavigationButton(nav, c)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.surface),
            )
        },
        containerColor = c.bg,
    ) { pad ->
        val list = users.value ?: return@Scaffold
        LazyColumn(Modifier.fillMaxSize().padding(pad).padding(horizontal = Theme.Space.lg)) {
            // An empty list still reaches items() below with a count of zero, so only the empty
            // line shows.
            if (list.isEmpty()) {
                item { EmptyLine(stringResource(if (followers) R.string.social_empty_followers else R.string.social_empty_following)) }
            }
            val rows = UserListItemContent(list, nav)
            items(list.size, key = UserListKeyOf({ it.username }, list)) { i -> with(rows) { invoke(i) } }
        }
    }
}
