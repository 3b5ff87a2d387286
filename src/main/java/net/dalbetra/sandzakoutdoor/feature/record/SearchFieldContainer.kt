/*
 * Wraps caller-supplied composable content in a full-width rounded box with a surface background
 * and inner padding, and shows a placeholder behind that content whenever the shared query state
 * holds an empty string.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

internal class SearchFieldContainer(
    private val colors: AppColors,
    private val query: MutableState<String>
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override operator fun invoke(inner: @Composable () -> Unit) {
        // Clipping comes before the background so the fill follows the rounded corners, and
        // padding comes last so it insets only the children.
        Box(Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(colors.surfaceHi).padding(Theme.Space.md),
            contentAlignment = Alignment.TopStart) {
            // Placeholder shown while the search query is empty
            if (query.value.isEmpty()) Text(stringResource(R.string.record_search_users),
                color = colors.textTertiary, style = AppType.body)
            // Drawn after the placeholder, so the inner content sits on top of it at the same
            // top-start position.
            inner()
        }
    }
}
