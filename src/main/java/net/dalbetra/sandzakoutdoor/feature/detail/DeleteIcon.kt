/*
 * Shows the Material Delete icon, tinted with the theme's danger color and labelled for
 * accessibility by the localized detail_delete string.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun DeleteIcon(colors: AppColors) = Icon(Icons.Default.Delete, stringResource(R.string.detail_delete), tint = colors.danger)
