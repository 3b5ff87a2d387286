/*
 * Draws a full-width, rounded, bordered logout button as a lazy list item; tapping it launches the
 * session logout in the coroutine scope the caller passes in.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
internal fun LazyItemScope.profileLogoutItem(
    c: AppColors,
    scope: CoroutineScope,
) {
    // Clip comes before background, so the fill follows the chip radius; the border is given the
    // same shape, so the one-dp outline matches it.
    val container = Modifier.fillMaxWidth().clip(RoundedCornerShape(Theme.Radius.chip)).background(c.surface).border(1.dp, c.stroke, RoundedCornerShape(Theme.Radius.chip))
    // Remembered per scope so recompositions reuse one lambda; it starts logout without waiting
    // and ends with Unit because launch returns a Job.
    val activate = remember(scope) { { scope.launch { App.instance.session.logout() }; Unit } }
    // Padding follows clickable, so the vertical padding is part of the touch area.
    val click = container.clickable(onClick = activate).padding(vertical = Theme.Space.md)
    Box(click, contentAlignment = Alignment.Center) {
        Text(stringResource(R.string.profile_logout), color = c.danger, style = AppType.headline)
    }
}
