/*
 * Shows a full-width, centred text row inside a lazy list, using the leader_no_efforts string in
 * the secondary text colour and body style, with 24 dp of space above it.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

@Composable
internal fun LazyItemScope.NoEffortsItem(c: AppColors) {
    Text(
        stringResource(R.string.leader_no_efforts),
        color = c.textSecondary,
        style = AppType.body,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
    )
}
