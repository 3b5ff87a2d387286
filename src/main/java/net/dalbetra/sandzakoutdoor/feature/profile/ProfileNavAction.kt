/*
 * Places a settings icon button in a row that navigates to the "settings" route when tapped.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun RowScope.profileNavAction(nav: NavController, c: AppColors) {
    // Keyed on the NavController so the click lambda stays the same across recompositions.
    val goSettings = remember(nav) { { nav.navigate("settings") } }
    IconButton(onClick = goSettings) { profileSettingsIcon(c) }
}
