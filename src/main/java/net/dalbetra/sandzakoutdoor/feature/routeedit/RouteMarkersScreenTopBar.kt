/*
 * Builds the markers top bar from three parts: the route name as a single-line title, a back arrow
 * that pops the navigation stack, and a bar background taken from the theme's bg color.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

/**
 * Back calls popBackStack directly and ignores its Boolean result, so when no entry can be popped
 * the tap has no effect.
 */
@Composable
internal fun RouteMarkersScreenTopBar(
    routeName: String,
    colors: AppColors,
    nav: NavController,
) {
    // Zero window insets mean the bar adds no system-bar padding of its own, so it sits flush
    // where its parent places it.
    TopAppBar(
        title = {
            // Falls back to the generic title when the route has no name
            Text(
                routeName.ifBlank { stringResource(R.string.routeedit_markers_title) },
                color = colors.textPrimary,
                maxLines = 1,
                style = AppType.headline,
            )
        },
        navigationIcon = {
            IconButton(onClick = { nav.popBackStack() }) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.routeedit_back),
                    tint = colors.textPrimary,
                )
            }
        },
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = colors.bg,
            ),
        windowInsets = WindowInsets(0, 0, 0, 0),
    )
}
