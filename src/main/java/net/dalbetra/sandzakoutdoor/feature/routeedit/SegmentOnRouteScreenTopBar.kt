/*
 * Builds the screen's top bar from the caller's AppColors and NavController. The title and the
 * back icon use colors.textPrimary, and the container uses colors.bg. Tapping back pops the
 * NavController's back stack, so the bar keeps no state of its own.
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
 * Top app bar for [SegmentOnRouteScreen]: title `explore_new_segment` + Back
 * navigation. Uses a custom [WindowInsets] (all zero), so the bar itself
 * applies no window insets.
 */
@Composable internal fun SegmentOnRouteScreenTopBar(colors: AppColors, navController: NavController) {
    // With maxLines = 1, a long title stays on one line inside the bar.
    TopAppBar(
        title = { Text(stringResource(R.string.explore_new_segment), color = colors.textPrimary, maxLines = 1, style = AppType.headline) },
        navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }) {
                // The routeedit_back string is the icon's content description, which gives the
                // arrow an accessible label; its tint matches the title's color.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.routeedit_back), tint = colors.textPrimary)
            }
        },
        windowInsets = WindowInsets(0, 0, 0, 0),
        colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
    )
}
