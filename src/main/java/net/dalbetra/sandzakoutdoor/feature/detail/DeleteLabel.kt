/*
 * Renders the localized delete action text in the palette's danger color, using the body text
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
 * The caller supplies the colors, and nothing here handles clicks.
 */
@Composable
internal fun DeleteLabel(c: AppColors) =
    Text(stringResource(R.string.detail_delete), color = c.danger, style = AppType.body)
