/*
 * Renders one row of a pending-places list as a review card and, when allowed, attaches moderation
 * or voting buttons. A lazy list calls the invoke operator with an item index. It looks up the
 * place, builds the subtitle from its up, down and needed counts, and opens the place screen on
 * click. Each button launches a repository call in the caller's coroutine scope. On success it
 * updates the row list and page offset states shared with the caller, so the list recomposes
 * without that place.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.PendingPlace
import net.dalbetra.sandzakoutdoor.ui.ReviewCard
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Holds the rows to render plus the caller's mutable states. The moderation buttons read and write
 * those states, so they must be the same instances the list screen observes.
 */
internal class PendingPlaceItemContent(
    private val items: List<PendingPlace>,
    private val nav: NavController,
    private val isModeratorState: MutableState<Boolean>,
    private val statusState: MutableState<String>,
    private val scope: CoroutineScope,
    private val placeRowsState: MutableState<List<PendingPlace>>,
    private val offsetState: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val p = items[index]
        // The resulting colour is drawn as the leading dot.
        val category = Theme.category(p.category)
        ReviewCard(
            title = p.name,
            subtitle = stringResource(R.string.place_votes, p.up, p.down, p.needed),
            onClick = { nav.navigate(Routes.place(p.id, p.name)) },
            leading = { ColorSwatch(category) },
            trailing = run {
                // Moderation actions are shown to moderators, or on the pending list.
                val shouldIncludeModeration = isModeratorState.value || statusState.value == "pending"
                if (shouldIncludeModeration) {
                    // this.scope is the class's CoroutineScope; the invoke parameter named scope
                    // is a LazyItemScope and shadows it.
                    ModerationContent(p, this.scope, isModeratorState, placeRowsState, statusState, offsetState)
                } else {
                    // A null trailing slot means the card gets no action buttons.
                    null
                }
            }
        )
    }
}

/** The place category's colour as a small dot. */
@Composable
private fun ColorSwatch(color: Color) {
    // The clip comes before the background, so the colour fills only the 12 dp circle and not its
    // square bounds.
    Box(Modifier.size(12.dp).clip(CircleShape).background(color))
}

/**
 * A moderator approves or rejects the place; anyone else votes it up or down. Either way the place
 * leaves this pending list.
 */
private fun ModerationContent(
    p: PendingPlace,
    scope: CoroutineScope,
    isModeratorState: MutableState<Boolean>,
    placeRowsState: MutableState<List<PendingPlace>>,
    statusState: MutableState<String>,
    offsetState: MutableState<Int>,
): @Composable () -> Unit = {
    val c = Theme.colors
    fun act(call: suspend () -> Unit) = scope.launch {
        // Any exception from the call is caught and dropped, so a failed request leaves the row
        // and the offset unchanged.
        runCatching { call() }.onSuccess {
            // Removes every row with this place's id from the shared list and leaves the others in
            // order.
            placeRowsState.value = placeRowsState.value.filter { it.id != p.id }
            // A moderated place leaves the server's pending list too: the next page starts one earlier.
            if (isModeratorState.value && statusState.value == "pending") offsetState.value -= 1
        }
    }
    Row {
        // The moderator check comes first, so a moderator always gets approve/reject, even outside
        // the pending list.
        if (isModeratorState.value) {
            TextButton(onClick = { act { ApiClient.repo.reviewPlace(p.id, "approve") } }) { Text(stringResource(R.string.place_approve), color = c.accent) }
            TextButton(onClick = { act { ApiClient.repo.reviewPlace(p.id, "reject") } }) { Text(stringResource(R.string.place_reject), color = c.danger) }
        } else if (statusState.value == "pending") {
            // Non-moderators on the pending list vote instead, sending "up" or "down" for this
            // place.
            TextButton(onClick = { act { ApiClient.repo.confirmPlace(p.id, "up") } }) { Text(stringResource(R.string.place_vote_up), color = c.accent) }
            TextButton(onClick = { act { ApiClient.repo.confirmPlace(p.id, "down") } }) { Text(stringResource(R.string.place_vote_down), color = c.danger) }
        }
    }
}
