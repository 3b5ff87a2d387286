/*
 * Back icon button whose click hands the navigation, dirty and exit-confirmation state to
 * requestExit rather than navigating itself.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RouteEditBackButton(
    nav: NavController,
    dirty: MutableState<Boolean>,
    showExitConfirm: MutableState<Boolean>,
    c: AppColors
) {
    // The lambda is remembered per nav only, and the MutableState objects it holds are read when
    // clicked, not when composed.
    IconButton(onClick = remember(nav) { { requestExit(nav, dirty, showExitConfirm) } }) {
        RouteEditBackIcon(c)
    }
}
