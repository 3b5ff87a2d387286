/*
 * Wraps a text field supplied by the caller in a rounded, filled box and shows hint text while the
 * query is empty. The caller owns both the query state and the field passed as inner. This frame
 * only reads the query to decide whether to show the hint, so the field must write its edits to
 * the same MutableState for the hint to disappear.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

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

/** Search box; a placeholder is drawn behind the field while the query is empty. */
@Composable
internal fun SearchBoxFrame(c: AppColors, query: MutableState<String>, inner: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(c.surfaceHi)
            .padding(Theme.Space.md),
        contentAlignment = Alignment.TopStart,
    ) {
        if (query.value.isEmpty()) {
            Text(stringResource(R.string.detail_search_users), color = c.textTertiary, style = AppType.body)
        }
        // This is emitted after the hint, so the field is drawn on top of it in the Box.
        inner()
    }
}
