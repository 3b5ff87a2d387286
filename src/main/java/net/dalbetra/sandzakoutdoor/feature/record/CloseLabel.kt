package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/** Label of a close button. */
@Composable
internal fun RowScope.CloseLabel(c: AppColors) = Text(
    text = stringResource(R.string.common_close),
    color = c.primary,
)
