/*
 * Builds the home screen's scrolling list: header, feed tabs, pending uploads, then one of
 * spinner, empty message or feed cards, and a bottom spacer. All state comes in as State or
 * MutableState holders owned by the caller. The list reads them, so a change recomposes it, and
 * passes the same holders to the item helpers and swipe actions. Each feed card sits in a
 * SwipeableRow whose actions depend on whether the signed-in user owns it. Loading takes priority
 * over emptiness when choosing the feed section.
 */
package net.dalbetra.sandzakoutdoor.feature.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.FeedItem
import net.dalbetra.sandzakoutdoor.data.UserBrief
import net.dalbetra.sandzakoutdoor.record.PendingUpload
import net.dalbetra.sandzakoutdoor.ui.SwipeAction
import net.dalbetra.sandzakoutdoor.ui.SwipeableRow
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// The list branches on the three states that drive
// distinct content (loading / empty / content).
@Composable
internal fun BoxScope.HomeScreenPullToRefreshContent(
    colors: AppColors,
    me: State<UserBrief?>,
    nav: NavController,
    scope: CoroutineScope,
    context: Context,
    currentScope: State<String?>,
    myAvatar: MutableState<String?>,
    unread: MutableState<Int>,
    discover: MutableState<Boolean>,
    pending: MutableState<List<PendingUpload>>,
    feed: MutableState<List<FeedItem>>,
    loading: MutableState<Boolean>,
    pendingDelete: MutableState<FeedItem?>,
) {
    LazyColumn(
        // Space.lg vertical gap
        // between every header / section / card.
        verticalArrangement = Arrangement.spacedBy(Theme.Space.lg),
        modifier = Modifier.fillMaxSize().background(colors.bg),
    ) {
        // 0. Header
        item {
            // The value returned by HomeHeaderItem(...) is invoked with this lazy item scope as
            // its argument. The holders are passed through, not their current values.
            HomeHeaderItem(me = me, nav = nav, myAvatar = myAvatar, unread = unread)(this)
        }

        // Discover
        item { HomeFeedTabsItem(discover = discover)(this) }
        // 1. Pending uploads
        itemsIndexed(
            pending.value,
            key = { _, p -> "pending-${p.id}" },
        ) { i, _ -> PendingUploadItem(pending.value, scope, context, currentScope, pending, feed)(this, i) }
        // 2. Feed / empty / loading
        if (loading.value) {
            // Checked before emptiness. While loading.value is true, the spinner replaces any
            // cards already in feed.value, but the header, tabs and pending rows still render.
            item { LoadingItem(colors) }
        } else if (feed.value.isEmpty()) {
            // Reached only when loading is false and the feed has zero items.
            item { EmptyFeedItem(colors) }
        } else {
            // Lazy list keys must be unique across the whole LazyColumn. Feed rows use item.id
            // while pending rows use a "pending-" prefix, and a repeated id inside feed.value
            // makes Compose throw.
            items(
                feed.value,
                key = { it.id },
            ) { item ->
                // Wrap each card so swipe actions match its ownership.
                // Owner sees "Delete" (with confirm); non-owner
                // sees "Hide" + "Mute".
                val isMine = item.isMine || item.username == me.value?.username
                // isMine is true if the item flags itself or its username matches the signed-in
                // user. While me is null, only isMine can grant ownership.
                val actions =
                    if (isMine) {
                        // Owners get exactly one action. remember(item) caches the action object
                        // per item, so the same onClick instance survives recompositions until the
                        // item itself changes.
                        listOf(
                            SwipeAction(
                                title = stringResource(R.string.home_swipe_delete),
                                icon = Icons.Filled.Delete,
                                color = colors.danger,
                                onClick = remember(item) { SetPendingDeleteAction(item, pendingDelete) },
                            ),
                        )
                    } else {
                        // Non-owners get two actions, hide first and then mute, shown in this
                        // order.
                        listOf(
                            SwipeAction(
                                title = stringResource(R.string.home_swipe_hide),
                                icon = Icons.Filled.VisibilityOff,
                                color = colors.warning,
                                onClick =
                                    remember(scope, item) {
                                        // remember keyed on scope and item returns the cached
                                        // action until either key changes. The scope and the feed
                                        // holder are captured so the action can work on them
                                        // later.
                                        HideActivityAction(scope, item, feed)
                                    },
                            ),
                            SwipeAction(
                                title = stringResource(R.string.home_swipe_mute),
                                icon = Icons.Filled.VolumeOff,
                                color = colors.textTertiary,
                                onClick =
                                    remember(scope, item) {
                                        // Same caching as hide. It receives the same scope, item
                                        // and feed holder.
                                        MuteUserAction(scope, item, feed)
                                    },
                            ),
                        )
                    }
                // Every card is wrapped, whatever its ownership. An owner row carries one action
                // and any other row carries two.
                SwipeableRow(
                    actions = actions,
                    // Space.lg horizontal edge padding,
                    // matches the section gutter.
                    modifier = Modifier.padding(horizontal = Theme.Space.lg),
                ) {
                    // The value built from item and nav is invoked with no arguments as the row's
                    // content.
                    FeedCardContent(item, nav)()
                }
            }
        }

        // 3. Footer
        item { HomeFooter() }
    }
}

/** Spinner shown until the first feed load finishes. */
@Composable
private fun LoadingItem(colors: AppColors) {
    // Centred in a full-width box with Space.lg padding above and below, so the spinner sits
    // mid-row.
    Box(Modifier.fillMaxWidth().padding(vertical = Theme.Space.lg), contentAlignment = Alignment.Center) {
        // Uses the accent colour rather than the default indicator colour.
        CircularProgressIndicator(color = colors.accent)
    }
}

/** Shown when the selected feed has nothing in it. */
@Composable
private fun EmptyFeedItem(colors: AppColors) {
    // Space.xl padding on every side, with a Space.sm gap between the title and the body.
    Column(
        Modifier.fillMaxWidth().padding(Theme.Space.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
    ) {
        // The title uses the primary text colour and the headline style.
        Text(stringResource(R.string.home_feed_empty_title), color = colors.textPrimary, style = AppType.headline)
        // Centre alignment matters when the body wraps to several lines. The Column only centres
        // the text block, not each line.
        Text(stringResource(R.string.home_feed_empty_body), color = colors.textTertiary, style = AppType.body, textAlign = TextAlign.Center)
    }
}

/** Room at the end of the list so the last card clears the floating tab bar. */
@Composable
private fun HomeFooter() {
    // The total clearance below the last card is this 96.dp plus the one Space.lg gap that the
    // list arrangement inserts before the footer.
    Spacer(Modifier.height(96.dp))
}
