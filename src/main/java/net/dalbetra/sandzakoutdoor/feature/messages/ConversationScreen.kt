/*
 * Renders one direct-message thread: a scaffold with a title bar, a list area that shows a
 * spinner, an empty-thread hint or the message bubbles, and a composer row. ConversationScreen
 * keeps all state in remembered MutableState holders and passes them to the top-level helpers
 * loadMessages and sendDraft. Those helpers launch coroutines that call ApiClient.repo and write
 * their results back into the same holders, which recomposes the screen. A change in the message
 * count or the loading flag triggers an auto-scroll to the newest bubble. MessageBubble lays out
 * one message, aligned to the end for your own messages and to the start for others.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Message
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * One direct-message thread. Loads the history when the conversation is opened and appends a
 * message to the list once the server has accepted it.
 */
@Composable
fun ConversationScreen(nav: NavController, username: String, displayName: String) {
    val colors = Theme.colors
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // These four holders are the screen's only state; the helper functions mutate them directly,
    // so they must outlive recomposition, which is why each sits inside remember.
    val messages = remember { mutableStateOf<List<Message>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val draft = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    // Recomputed on every recomposition, so a draft of only spaces or newlines keeps the send
    // button disabled.
    val canSend = draft.value.trim().isNotEmpty()

    // The effect's own coroutine scope is handed to loadMessages, so a change of username or
    // leaving the screen cancels an in-flight load and starts a fresh one for the new username.
    LaunchedEffect(username) { loadMessages(this, loading, username, messages) }
    // Keying on loading as well re-runs the scroll once the list replaces the spinner. With 3
    // messages, lastIndex is 2 and the target is item 3, which is the third bubble after the
    // leading spacer.
    LaunchedEffect(messages.value.size, loading.value) {
        // + 1 for the spacer item above the first message
        if (messages.value.isNotEmpty()) listState.animateScrollToItem(messages.value.lastIndex + 1)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ConversationTitleContent(colors, displayName)() },
                navigationIcon = { ConversationBackButtonContent(nav, colors)() },
                // No insets of its own; the Scaffold already applies them.
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.surface),
            )
        },
        containerColor = colors.bg,
        ) { pad ->
        Column(modifier = Modifier.fillMaxSize().padding(pad).imePadding()) {
            // Weight 1 gives the list area all height left over by the composer row, which keeps
            // the composer pinned at the bottom.
            Box(modifier = Modifier.weight(1f)) {
                if (loading.value) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = colors.accent)
                    }
                } else if (messages.value.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = stringResource(R.string.messages_send_first),
                            color = colors.textSecondary,
                            style = AppType.body,
                        )
                    }
                } else {
                    // The list is captured once, so the item count, the key lambda and the bubble
                    // content all read the same snapshot.
                    val list = messages.value
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(horizontal = Theme.Space.lg),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    ) {
                        item { Spacer(modifier = Modifier.height(Theme.Space.sm)) }
                        val bubbles = ConversationMessageItemContent(list)
                        // Items are keyed by message id, and LazyColumn rejects duplicate keys, so
                        // each id must appear only once in the list.
                        items(list.size, key = { list[it].id }) { bubbles(this, it) }
                        item { Spacer(modifier = Modifier.height(Theme.Space.sm)) }
                    }
                }
            }
            // The imePadding modifier above lifts this whole column (incl. the composer) to sit
            // just above the keyboard, so the input is always visible while typing.
            Row(
                modifier = Modifier.fillMaxWidth().background(colors.surface).padding(Theme.Space.md),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            ) {
                // The field grows up to four lines and then scrolls inside its box; the decoration
                // box receives the draft state along with the inner text field.
                BasicTextField(
                    value = draft.value,
                    onValueChange = { draft.value = it },
                    modifier = Modifier.weight(1f),
                    textStyle = AppType.body.copy(color = colors.textPrimary),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        imeAction = ImeAction.Default,
                    ),
                    maxLines = 4,
                    decorationBox = { inner -> ConversationInputFieldContent(colors, draft)(inner) },
                )
                // This enabled check blocks taps while a send is running, and sendDraft repeats
                // the same check itself before it launches anything.
                IconButton(
                    onClick = { sendDraft(scope, draft, sending, username, messages) },
                    enabled = canSend && !sending.value,
                ) { ConversationSendIconContent(colors, canSend, sending)() }
            }
        }
    }
}

/**
 * Any exception from the thread call is swallowed and turns into an empty list, so a failed load
 * shows the same send-first hint as a thread with no messages.
 */
private fun loadMessages(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    username: String,
    messages: MutableState<List<Message>>,
) {
    scope.launch {
        loading.value = true
        val result = runCatching { ApiClient.repo.thread(username) }
        messages.value = result.getOrElse { emptyList() }
        loading.value = false
    }
}

/**
 * Sends the trimmed draft and, if the server returns a message, appends it to the thread.
 */
private fun sendDraft(
    scope: CoroutineScope,
    draft: MutableState<String>,
    sending: MutableState<Boolean>,
    username: String,
    messages: MutableState<List<Message>>,
) {
    val body = draft.value.trim()
    // This guard catches a blank draft and a second tap that lands before the first send has set
    // sending.
    if (body.isEmpty() || sending.value) return
    scope.launch {
        sending.value = true
        // Any failure from sendMessage becomes null, so no message is appended and the draft stays
        // as it was.
        val msg = runCatching { ApiClient.repo.sendMessage(username, body) }.getOrNull()
        // Example: "Hi there" is sent, and the user types " ok" while it is in flight. The draft
        // "Hi there ok" then loses the prefix, and after trimStart it becomes "ok".
        if (msg != null) {
            // A new list is assigned rather than mutated in place, so the state change recomposes
            // the screen. The larger size also re-triggers the scroll effect.
            messages.value = messages.value + msg
            // The draft is cleared only when the server returns a message, so a failed send keeps
            // the text for a retry; what was typed after the sent text stays. The spinner is reset
            // either way.
            draft.value = draft.value.trim().removePrefix(body).trimStart()
        }
        // This line sits outside the if, so the button is re-enabled after both a success and a
        // failure.
        sending.value = false
    }
}

@Composable
internal fun MessageBubble(message: Message) {
    val colors = Theme.colors
    // Your own messages use the accent colour pair, and incoming ones use surfaceHi with the
    // primary text colour.
    val bg = if (message.fromMe) colors.accent else colors.surfaceHi
    val fg = if (message.fromMe) colors.onAccent else colors.textPrimary
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.fromMe) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // For incoming messages, the 40dp box comes before the text, which insets the bubble from
        // the start edge.
        if (!message.fromMe) Box(modifier = Modifier.size(40.dp))
        Text(
            text = message.body,
            modifier = Modifier.clip(RoundedCornerShape(Theme.Radius.card))
                .background(bg)
                .padding(horizontal = Theme.Space.md, vertical = Theme.Space.sm),
            color = fg,
            style = AppType.body,
        )
        // For your own messages, the 40dp box comes after the text, which insets the bubble from
        // the end edge it is aligned to.
        if (message.fromMe) Box(modifier = Modifier.size(40.dp))
    }
}
