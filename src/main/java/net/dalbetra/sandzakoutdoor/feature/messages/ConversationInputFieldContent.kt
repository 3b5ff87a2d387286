/*
 * Supplies the decoration around a message text field: a pill-shaped, padded surface that stacks a
 * tertiary-colored placeholder under the field's own inner text. It reads the shared draft state
 * on each recomposition, so whoever writes that state decides when the placeholder goes away.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** Decoration for the message input: shows the placeholder while the draft is empty. */
internal class ConversationInputFieldContent(
    private val colors: AppColors,
    private val draftState: MutableState<String>,
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Box(
            Modifier
                .clip(RoundedCornerShape(Theme.Radius.pill))
                .background(colors.surfaceHi)
                .padding(horizontal = Theme.Space.md, vertical = Theme.Space.sm),
        ) {
            // Reading draftState.value here subscribes this composable, so typing the first
            // character recomposes and drops the placeholder; a draft of only spaces is not empty
            // and also hides it.
            if (draftState.value.isEmpty()) {
                Text(
                    stringResource(R.string.messages_input_placeholder),
                    style = AppType.body,
                    color = colors.textTertiary,
                )
            }
            // Called after the placeholder so the Box draws the editable text above it at the same
            // top-start position; without this call the field would show no editable text.
            innerTextField()
        }
    }
}
