/*
 * Draws a tappable row that shows the currently selected place category, with a dropdown menu
 * attached to it. The row and the menu share two MutableState holders from the caller. Tapping the
 * row sets the expanded flag to true. Dismissing the menu sets it back to false. The menu content
 * gets the same category and expanded states. Because the row reads category.value, its icon and
 * label recompose whenever that state changes elsewhere.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.ui.categoryIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

internal class CategoryFieldContent(
    private val categoryExpanded: MutableState<Boolean>,
    private val colors: AppColors,
    private val category: MutableState<PlaceCategory>,
) {
    @Composable
    operator fun invoke() {
        // Putting the row and the menu in one Box makes the row the menu's anchor, so the popup
        // opens against it.
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            // clickable comes before padding, so the whole padded area, not just the content,
            // responds to taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { categoryExpanded.value = true }
                    .padding(Theme.Space.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            ) {
                Icon(categoryIcon(category.value.raw), null, tint = Theme.category(category.value.raw), modifier = Modifier.size(18.dp))
                // weight(1f) gives the label the width left over after the two fixed-size icons,
                // so a long label is cut to one line with an ellipsis instead of pushing out the
                // trailing icon.
                Text(stringResource(category.value.labelRes), color = colors.textPrimary, style = AppType.body, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                Icon(Icons.Filled.Place, null, tint = colors.textTertiary, modifier = Modifier.size(16.dp))
            }
            // The menu shows only while categoryExpanded.value is true; an outside tap or back
            // press calls onDismissRequest, which clears the flag.
            DropdownMenu(expanded = categoryExpanded.value, onDismissRequest = { categoryExpanded.value = false }) {
                CategoryMenuContent(colors, category, categoryExpanded)
            }
        }
    }
}
