/*
 * Shows the Material Tune icon, tinted with the theme's primary text color and labelled for
 * accessibility by the localized detail_edit string.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun EditIcon(colors: AppColors) = Icon(Icons.Default.Tune, stringResource(R.string.detail_edit), tint = colors.textPrimary)
