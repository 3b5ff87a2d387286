/*
 * Shows a user search screen: each edit of the text field updates the query and starts a search,
 * and the matching users appear in a list below it. Tapping a user opens that user's page through
 * the navigation route. The query lives in the Compose state q and the results in a separate
 * remembered state. search runs on the screen's coroutine scope and writes the results only if the
 * query has not changed since the search began. The back arrow pops the back stack.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.UserSearchResult
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
fun FindFriendsScreen(nav: NavController) {
    val c = Theme.colors
    // This scope belongs to the composition, so searches still running are cancelled when the
    // screen leaves it.
    val scope = rememberCoroutineScope()
    // Because q is a delegated state, the local search function reads its current value each time,
    // even from inside a coroutine that resumes later. The staleness check depends on this.
    var q by remember { mutableStateOf("") }
    // This is kept as a State object rather than delegated. Reading results.value inside the
    // LazyColumn makes the list recompose whenever a search assigns to it.
    val results = remember { mutableStateOf<List<UserSearchResult>>(emptyList()) }

    // Queries shorter than two characters clear the list; failed searches yield an empty list.
    fun search(s: String) {
        // Typing "a" clears the list at once and makes no request, while "ab" launches a search.
        // If the text is cut back from "ab" to "a", the pending "ab" search later finds s != q and
        // leaves the cleared list alone.
        if (s.length < 2) { results.value = emptyList(); return }
        scope.launch {
            // Any exception from the search, network or parsing, becomes an empty list, so a
            // failed search looks the same as no matches. Each call launches its own coroutine,
            // and only the one for the query still typed sets the list.
            val found = runCatching { ApiClient.repo.searchUsers(s) }.getOrDefault(emptyList())
            // For example, if "ab" returns after the user has typed "abc", s is "ab" and q is
            // "abc", so that list is dropped. If two searches for the same text finish, the one
            // that finishes last wins.
            if (s == q) results.value = found
        }
    }

    Scaffold(
        containerColor = c.bg,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.friends_title), color = c.textPrimary, style = AppType.headline) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        // The content description is the only label for this icon-only back
                        // button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back), tint = c.textPrimary)
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.surface),
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).imePadding().padding(Theme.Space.lg), verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
            BasicTextField(
                value = q,
                onValueChange = { q = it; search(it) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = AppType.body.copy(color = c.textPrimary),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search(q) }),
                decorationBox = { inner ->
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(c.surfaceHi)
                            .padding(horizontal = Theme.Space.md, vertical = Theme.Space.md),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The placeholder is drawn in the same Box before the inner field, so the
                        // field draws over it. It shows only while q is empty.
                        if (q.isEmpty()) {
                            Text(stringResource(R.string.friends_search_placeholder), color = c.textTertiary, style = AppType.body)
                        }
                        inner()
                    }
                },
            )

            LazyColumn(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // Usernames serve as item keys, so each username must be unique within one result
                // list. LazyColumn rejects duplicate keys.
                items(results.value, key = { it.username }) { u ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(c.surface)
                            .clickable { nav.navigate(Routes.user(u.username)) }
                            .padding(Theme.Space.md),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
                    ) {
                        Avatar(imageUrl = u.avatarUrl, name = u.displayName, size = 42)
                        // weight(1f) gives the name column all the leftover width, which pushes
                        // the arrow to the row's end.
                        Column(Modifier.weight(1f)) {
                            Text(u.displayName, color = c.textPrimary, style = AppType.headline)
                            Text("@${u.username}", color = c.textSecondary, style = AppType.caption)
                        }
                        // A null description marks the arrow as decorative, since the whole row is
                        // the clickable target.
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(Theme.Space.lg), c.textTertiary)
                    }
                }
            }
        }
    }
}
