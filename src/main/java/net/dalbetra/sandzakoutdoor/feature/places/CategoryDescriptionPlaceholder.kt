/*
 * Shows a single line of localized hint text from a string resource, in the body type style and
 * the tertiary colour of the palette given at construction.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

// Placeholder text for the description field, drawn in the tertiary text colour.
internal class CategoryDescriptionPlaceholder(private val colors: AppColors) {
    /**
     * Declared as invoke, so a caller holding an instance can draw it with a plain call such as
     * placeholder().
     */
    @Composable
    operator fun invoke() {
        Text(
            stringResource(R.string.place_description_placeholder),
            color = colors.textTertiary,
            style = AppType.body,
        )
    }
}
