/*
 * Renders the localized set-cover action text in the palette's primary text color, using the body
 * style.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

/**
 * Unlike DeleteLabel, this uses the normal text color rather than the danger color.
 */
@Composable
internal fun SetCoverLabel(c: AppColors) =
    Text(stringResource(R.string.detail_set_cover), color = c.textPrimary, style = AppType.body)
