/*
 * Loads the conversation list once when the screen enters composition and shows one of three
 * states: a spinner, an empty message, or a scrolling list of rows. The single state holder
 * `conversations` links the loading effect to the content, where null means the load has not
 * finished and a list means it has. Each row shows the other person's avatar and name, the last
 * message with a prefix when the viewer sent it, its date and an unread badge, and a tap navigates
 * by username.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Conversation
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** The viewer's conversations, newest first as the server sends them; a tap opens one. */
@Composable
fun MessagesScreen(nav: NavController) {
    val colors = Theme.colors
    // Null is kept apart from an empty list so the spinner shows only while loading. This uses
    // `remember`, not `rememberSaveable`, so a recreated composition starts again at null and
    // reloads.
    val conversations = remember { mutableStateOf<List<Conversation>?>(null) }
    // The `Unit` key makes the load run once per entry into composition, and it is cancelled when
    // the screen leaves.
    LaunchedEffect(Unit) {
        // Any failure becomes an empty list, so a network error shows the same empty message as
        // having no conversations.
        conversations.value = runCatching { ApiClient.repo.conversations() }.getOrDefault(emptyList())
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.messages_title), style = AppType.headline, color = colors.textPrimary) },
                navigationIcon = { ConversationBackButtonContent(nav, colors)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.surface),
            )
        },
        containerColor = colors.bg,
    ) { pad ->
        val list = conversations.value
        // `padding(pad)` keeps the content below the top bar, and the centring applies to the
        // spinner and the empty message.
        Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
            when {
                list == null -> CircularProgressIndicator(color = colors.accent)
                list.isEmpty() -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.messages_empty_title), style = AppType.headline, color = colors.textPrimary)
                    Text(stringResource(R.string.messages_empty_body), style = AppType.body, color = colors.textSecondary)
                }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by username, so usernames must be unique in the list or the
                    // lazy column throws. A tap passes both the username and the display name to
                    // the conversation route.
                    items(list, key = { it.username }) { conv -> ConversationRow(conv) { nav.navigate(Routes.conversation(conv.username, conv.displayName)) } }
                }
            }
        }
    }
}

@Composable
private fun ConversationRow(conv: Conversation, onClick: () -> Unit) {
    val colors = Theme.colors
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = Theme.Space.lg, vertical = Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
    ) {
        Avatar(conv.avatarUrl, conv.displayName, 48)
        // `weight(1f)` gives this column all the width left over, which pushes the date and badge
        // column to the end.
        Column(Modifier.weight(1f)) {
            Text(conv.displayName, style = AppType.headline, color = colors.textPrimary)
            // The prefix is the resource text plus one space, so a sent "hi" reads as that text, a
            // space, then "hi". Received messages get no prefix.
            val prefix = if (conv.fromMe) stringResource(R.string.messages_you_prefix) + " " else ""
            // Long bodies are cut to one line and end in an ellipsis.
            Text(prefix + conv.body, style = AppType.body, color = colors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(Fmt.date(conv.createdAt), style = AppType.caption, color = colors.textTertiary)
            // The badge appears only for a positive count, so zero shows nothing.
            if (conv.unread > 0) {
                Text(
                    "${conv.unread}",
                    Modifier.clip(CircleShape).background(colors.accent).padding(horizontal = Theme.Space.sm),
                    color = colors.onAccent,
                    style = AppType.caption,
                )
            }
        }
    }
}
