/*
 * Draws a back-arrow icon button, tinted with the theme's primary text color, that pops the
 * navigation back stack when tapped.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class BackNavigationButton(
    private val nav: NavController,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        // popBackStack returns false and changes nothing when there is no entry to pop; that
        // result is ignored here.
        IconButton(onClick = { nav.popBackStack() }) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.cd_back),
                tint = colors.textPrimary,
            )
        }
    }
}
