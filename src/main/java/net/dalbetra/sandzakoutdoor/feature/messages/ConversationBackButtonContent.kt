/*
 * Renders a back button that pops the navigation back stack when tapped, drawing its icon through
 * ConversationBackIconContent with the same colors.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class ConversationBackButtonContent(
    private val nav: NavController,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { nav.popBackStack() }) {
            ConversationBackIconContent(colors).invoke()
        }
    }
}
