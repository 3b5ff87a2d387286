/*
 * Shows the display name as a headline in the primary text color; the name is fixed at
 * construction, so showing a different name needs a new instance.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

/**
 * Top bar title for the conversation.
 */
internal class ConversationTitleContent(
    private val colors: AppColors,
    private val displayName: String,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = displayName,
            style = AppType.headline,
            color = colors.textPrimary,
        )
    }
}
