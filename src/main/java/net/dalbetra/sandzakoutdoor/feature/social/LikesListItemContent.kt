/*
 * Renders one row of a lazy likes list. The holder keeps the items list and a NavController, and
 * for each index it draws a KudosRow for that received kudos. KudosRow puts the giver's avatar
 * beside a text column. It splits the row into two tap targets, one opening the giver's profile
 * and one opening the liked activity, both through the shared NavController.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.ui.Avatar
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.KudosReceivedItem

// Item content of the likes list: one kudos row per index.
class LikesListItemContent(
    private val items: List<KudosReceivedItem>,
    private val nav: NavController,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // items[index] throws if index is outside the list, so the lazy list's item count must
        // match items.size.
        KudosRow(nav, items[index])
    }
}

/** Who gave kudos, on which activity: the avatar opens the user, the rest the activity. */
@Composable
internal fun KudosRow(nav: NavController, item: KudosReceivedItem) {
    val c = Theme.colors
    // When Sport.from yields null, the raw activitySport text is shown instead of a localized
    // label, so the caption always has a sport part.
    val sport = Sport.from(item.activitySport)?.let { stringResource(it.labelRes) } ?: item.activitySport
    Row(
        Modifier.fillMaxWidth().padding(vertical = Theme.Space.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
    ) {
        Box(Modifier.clickable { nav.navigate(Routes.user(item.username)) }) { Avatar(item.avatarUrl, item.displayName) }
        // weight(1f) gives this column all the width left after the avatar and spacing, so the
        // activity tap area covers the rest of the row.
        Column(Modifier.weight(1f).clickable { nav.navigate(Routes.activity(item.activityId)) }) {
            Text(item.displayName, style = AppType.headline, color = c.textPrimary)
            Text("${item.activityTitle} · $sport", style = AppType.caption, color = c.textSecondary)
            Text(Fmt.date(item.createdAt), style = AppType.overline, color = c.textTertiary)
        }
    }
}
