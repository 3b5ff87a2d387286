package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/** Label of the button that continues a recovered recording. */
@Composable
internal fun RowScope.RecoverContinueLabel(c: AppColors) = Text(
    text = stringResource(R.string.record_recover_continue),
    color = c.primary,
)
