package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.PendingPlace
import net.dalbetra.sandzakoutdoor.ui.ReviewCard
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Draws one pending place as a review card and passes the shared state holders through to its
 * moderation actions.
 */
private class PendingPlaceItemContent(
    private val items: List<PendingPlace>,
    private val nav: NavController,
    private val isModeratorState: MutableState<Boolean>,
    private val statusState: MutableState<String>,
    private val scope: CoroutineScope,
    private val placeRowsState: MutableState<List<PendingPlace>>
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        val category = Theme.category(p.category)
        ReviewCard(
            title = p.name,
            subtitle = stringResource(R.string.place_votes, p.up, p.down, p.needed),
            onOpen = { nav.navigate(PlaceDetails(p.id)) },
            onOpenContent = { ColorSwatch(category) },
            moderationContent = run {
                // Moderation actions are shown to moderators, or on the pending list.
                val shouldIncludeModeration = isModeratorState.value || statusState.value == "pending"
                if (shouldIncludeModeration) {
                    // Inside run, this is the class, so this.scope is the CoroutineScope; the
                    // invoke parameter named scope is the LazyItemScope.
                    ModerationContent(p, this.scope, isModeratorState, placeRowsState, statusState)
                } else {
                    // Null leaves the card without moderation content.
                    null
                }
            }
        )
    }
}
