/*
 * Builds the row content for a picker list of user search results, where tapping a row asks the
 * caller to toggle that person. The returned lambda looks up items by index, so the lazy list must
 * be sized from this same items list. The selected list is read on each composition to choose the
 * trailing icon and its tint.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonAddAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import net.dalbetra.sandzakoutdoor.data.UserSearchResult
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * A result counts as selected when any selected entry has the same username, even if other fields
 * differ. Clip comes before background so the fill takes the rounded shape. Clickable comes before
 * padding so taps on the padded margin also toggle.
 */
@Composable
private fun FriendPickerItem(
    items: List<UserSearchResult>,
    selected: List<UserSearchResult>,
    colors: AppColors,
    onToggle: (UserSearchResult) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val result = items[index]
    val isSelected = selected.any { it.username == result.username }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(colors.surface)
            .clickable { onToggle(result) }
            .padding(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
    ) {
        // Weight 1f gives the name column all leftover width, which pins the icon to the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(result.displayName, color = colors.textPrimary, style = AppType.headline)
            Text("@${result.username}", color = colors.textTertiary, style = AppType.caption)
        }
        // A selected row shows a close icon in the accent color, and any other row shows an
        // add-person icon.
        Icon(
            imageVector = if (isSelected) Icons.Filled.Close else Icons.Filled.PersonAddAlt,
            contentDescription = null,
            tint = if (isSelected) colors.accent else colors.textTertiary,
        )
    }
}
