/*
 * Text button that leaves the editor: it clears the exit-confirmation flag, then pops the back
 * stack without consulting dirty.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RouteEditExitButton(
    nav: NavController,
    showExitConfirm: MutableState<Boolean>,
    c: AppColors
) {
    TextButton(onClick = remember(nav) {
        {
            // Cleared before navigating away so the flag does not linger.
            showExitConfirm.value = false
            nav.popBackStack()
        }
    }) {
        RouteEditExitLabel(c)
    }
}
