/*
 * Loads the signed-in user's favorite activities once when the screen enters composition, then
 * shows a spinner, an empty-state message or a scrollable list of rows. The fetch runs inside a
 * LaunchedEffect and writes into two remembered state values, loading and favorites, which the
 * body reads to pick one of three layouts. Any failure from the repository is turned into an empty
 * list, so errors look the same as having no favorites. Tapping a row navigates to that activity's
 * route, and the back arrow pops the back stack.
 */
package net.dalbetra.sandzakoutdoor.feature.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.ui.ProfileActivityRow
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
fun FavoritesScreen(nav: NavController) {
    val colors = Theme.colors

    // Held with remember rather than rememberSaveable, so the list is not restored when the screen
    // re-enters composition and is fetched again instead.
    var favorites by remember { mutableStateOf<List<Activity>>(emptyList()) }
    // Starts true so the very first frame shows the spinner instead of briefly flashing the empty
    // state before the fetch begins.
    var loading by remember { mutableStateOf(true) }

    // The Unit key never changes, so the block runs only when this composable enters composition,
    // not on recomposition.
    LaunchedEffect(Unit) {
        loading = true
        // runCatching swallows any exception from listFavorites and getOrDefault replaces it with
        // an empty list, so a failed request falls through to the empty-state branch rather than
        // an error message.
        favorites = runCatching { ApiClient.repo.listFavorites() }.getOrDefault(emptyList())
        loading = false
    }

    Column(modifier = Modifier.fillMaxSize().background(colors.bg)) {
        TopAppBar(
            title = {
                Text(stringResource(R.string.fav_title), style = AppType.headline,
                    color = colors.textPrimary)
            },
            navigationIcon = {
                IconButton(onClick = { nav.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back),
                        tint = colors.textPrimary)
                }
            },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
        )

        // Branch order matters: loading is tested first, so an empty list only counts as "no
        // favorites" after the fetch has finished.
        when {
            loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = colors.accent)
                }
            }
            // Reached both when the user has no favorites and when the load failed, since both
            // leave the list empty.
            favorites.isEmpty() -> {
                Box(Modifier.fillMaxSize().padding(horizontal = Theme.Space.lg),
                    contentAlignment = Alignment.Center) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
                    ) {
                        // A null contentDescription marks the icon as decorative, so screen
                        // readers skip it and read only the two texts below.
                        Icon(Icons.Filled.BookmarkBorder, contentDescription = null,
                            modifier = Modifier.size(48.dp), tint = colors.textTertiary)
                        Text(stringResource(R.string.fav_empty_title), style = AppType.headline,
                            color = colors.textPrimary)
                        Text(stringResource(R.string.fav_empty_body),
                            style = AppType.body, color = colors.textSecondary)
                    }
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = Theme.Space.lg),
                    verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
                ) {
                    // Keying rows by id keeps each row's state tied to its activity across
                    // updates; LazyColumn throws if two items share a key, so ids must be unique
                    // in the list.
                    items(favorites, key = { it.id }) { activity ->
                        ProfileActivityRow(
                            activity = activity,
                            onClick = { nav.navigate(Routes.activity(activity.id)) },
                        )
                    }
                    // Trailing space after the last row
                    item { Spacer(Modifier.height(Theme.Space.lg)) }
                }
            }
        }
    }
}
