/*
 * Shows a modal bottom sheet listing places that await verification, fetched page by page from
 * ApiClient.repo.pendingPlaces, and lets the user vote on each one or, as a moderator, approve or
 * reject it. VerifyPlacesSheet holds all list state: the loaded places, the loading flag, the next
 * offset, whether more pages exist and the last action error. It passes each place to
 * PendingPlaceRow with callbacks. Taps in a row come back as vote directions or moderation
 * actions, which the sheet sends to the repository in its coroutine scope and applies to the local
 * list on success. The first page loads when the sheet enters composition, and later pages load
 * when the list footer is composed.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.PendingPlace
import net.dalbetra.sandzakoutdoor.ui.categoryIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
fun VerifyPlacesSheet(
    onDismiss: () -> Unit,
    onOpenPlace: (id: String, name: String) -> Unit = { _, _ -> },
) {
    val colors = Theme.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once per composition; it decides only whether rows show the approve and reject buttons.
    val isMod = App.instance.session.isModerator

    val pending = remember { mutableStateOf<List<PendingPlace>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val actionError = remember { mutableStateOf<String?>(null) }
    // Number of server-side pending places already consumed; it is sent as the offset of the next
    // page request.
    val offset = remember { mutableStateOf(0) }
    val hasMore = remember { mutableStateOf(true) }
    // A full page of 30 is the only signal that another page may exist.
    val pageSize = 30

    // With reset it replaces the list from offset 0; without it, it appends the next page. Both
    // the first load and the footer trigger go through here.
    suspend fun loadPage(reset: Boolean) {
        // Resetting sets hasMore to true first, so the guard below never blocks a reset.
        if (reset) { offset.value = 0; hasMore.value = true; loading.value = true }
        if (!hasMore.value && !reset) return
        // A failed request counts as an empty batch: no error is shown, and hasMore becomes false,
        // which stops further paging.
        val batch = runCatching { ApiClient.repo.pendingPlaces(limit = pageSize, offset = offset.value) }
            .getOrDefault(emptyList())
        pending.value = if (reset) batch else pending.value + batch
        offset.value += batch.size
        // For example, a batch of 30 keeps paging on, while a batch of 12 (or 0 after a failure)
        // turns it off and removes the footer.
        hasMore.value = batch.size == pageSize
        // Only a reset sets loading to true, so appending a page never swaps the list for the
        // full-height spinner.
        loading.value = false
    }

    // The Unit key runs the first load once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadPage(reset = true) }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = colors.bg) {
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding()
                .padding(horizontal = Theme.Space.lg).padding(bottom = Theme.Space.lg),
        ) {
            Text(
                stringResource(R.string.place_verify_places),
                color = colors.textPrimary, style = AppType.headline,
                modifier = Modifier.padding(top = Theme.Space.sm, bottom = Theme.Space.md),
            )
            // Holds the message of the last failed vote or moderation call; nothing in this code
            // clears it.
            actionError.value?.let {
                Text(it, color = colors.danger, style = AppType.caption,
                    modifier = Modifier.fillMaxWidth().padding(bottom = Theme.Space.sm))
            }

            // Three exclusive states: initial load, nothing pending, or the list.
            if (loading.value) {
                Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = colors.accent, strokeWidth = 2.dp)
                }
            } else if (pending.value.isEmpty()) {
                Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.place_no_places_to_verify),
                        color = colors.textSecondary, style = AppType.body)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                ) {
                    // Keying by id keeps each row tied to its place when a moderated place is
                    // removed from the middle of the list.
                    items(pending.value, key = { it.id }) { p ->
                        PendingPlaceRow(
                            place = p,
                            isModerator = isMod,
                            onClick = { onOpenPlace(p.id, p.name) },
                            onVote = { direction ->
                                scope.launch {
                                    runCatching { ApiClient.repo.confirmPlace(p.id, direction) }
                                        .onFailure { actionError.value = it.localizedMessage }
                                        .onSuccess { _ ->
                                            pending.value = pending.value.map {
                                                // Only myVote changes locally; the up and down
                                                // counts stay as fetched. A nonzero myVote disables
                                                // both vote buttons in the row.
                                                if (it.id == p.id) it.copy(myVote = if (direction == "up") 1 else -1) else it
                                            }
                                        }
                                }
                            },
                            onModerate = { action ->
                                scope.launch {
                                    runCatching { ApiClient.repo.reviewPlace(p.id, action) }
                                        .onFailure { actionError.value = it.localizedMessage }
                                        .onSuccess { _ ->
                                            pending.value = pending.value.filterNot { it.id == p.id }
                                            // It left the server's pending list too, so the next
                                            // page starts one place earlier.
                                            offset.value -= 1
                                        }
                                }
                            },
                        )
                    }
                    // The footer exists only while another page may exist and something is already
                    // listed.
                    if (hasMore.value && pending.value.isNotEmpty()) {
                        item {
                            // LazyColumn composes this item only when it nears the visible area,
                            // so scrolling to the end is what requests the next page.
                            LaunchedEffect(Unit) { loadPage(reset = false) }
                            Row(
                                Modifier.fillMaxWidth().padding(Theme.Space.md),
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                CircularProgressIndicator(
                                    color = colors.textSecondary,
                                    strokeWidth = 2.dp,
                                    modifier = Modifier.size(20.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PendingPlaceRow(
    place: PendingPlace,
    isModerator: Boolean,
    onClick: () -> Unit,
    onVote: (String) -> Unit,
    onModerate: (String) -> Unit,
) {
    val colors = Theme.colors
    // Category colour used at full strength for the icon and at 20% alpha for its circular
    // backdrop.
    val catColor = Theme.category(place.category)
    // Any nonzero vote, up or down, counts as already voted.
    val voted = place.myVote != 0

    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(colors.surface)
            .padding(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
    ) {
        Box(
            Modifier.size(40.dp).clip(CircleShape).background(catColor.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(categoryIcon(place.category), null, Modifier.size(20.dp), tint = catColor)
        }
        // Only the name and vote-count column is clickable, so taps on the vote or moderation
        // buttons do not also open the place.
        Column(
            Modifier.weight(1f)
                .clip(RoundedCornerShape(Theme.Radius.chip))
                .clickable(onClick = onClick),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                place.name, color = colors.textPrimary, style = AppType.headline,
                maxLines = 1,
            )
            // Formats the place's up votes, down votes and needed count into one caption.
            Text(stringResource(R.string.place_votes, place.up, place.down, place.needed),
                color = colors.textSecondary, style = AppType.caption)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both vote buttons are disabled once the user has voted, so a vote cannot be changed
            // from this row.
            IconButton(
                enabled = !voted,
                onClick = { onVote("up") },
            ) {
                Icon(
                    Icons.Filled.ThumbUp,
                    contentDescription = stringResource(R.string.place_vote_up),
                    tint = if (place.myVote > 0 || !voted) colors.accent else colors.textTertiary,
                )
            }
            IconButton(
                enabled = !voted,
                onClick = { onVote("down") },
            ) {
                Icon(
                    Icons.Filled.ThumbDown,
                    contentDescription = stringResource(R.string.place_vote_down),
                    tint = if (place.myVote < 0 || !voted) colors.danger else colors.textTertiary,
                )
            }
            // Moderator buttons ignore the vote state and stay enabled; their action string goes
            // to reviewPlace, which removes the place from the list on success.
            if (isModerator) {
                IconButton(onClick = { onModerate("approve") }) {
                    Icon(Icons.Filled.Check,
                        contentDescription = stringResource(R.string.place_approve),
                        tint = colors.accent)
                }
                IconButton(onClick = { onModerate("reject") }) {
                    Icon(Icons.Filled.Close,
                        contentDescription = stringResource(R.string.place_reject),
                        tint = colors.danger)
                }
            }
        }
    }
}
