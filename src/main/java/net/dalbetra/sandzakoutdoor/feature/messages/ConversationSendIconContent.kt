/*
 * Draws the send control's icon in one of three looks: a 24 dp accent spinner while a send is in
 * progress, otherwise a 28 dp send arrow that is accent-colored when sending is allowed and
 * tertiary-colored when not.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class ConversationSendIconContent(
    private val colors: AppColors,
    private val canSend: Boolean,
    private val sendingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // sendingState is read live, so flipping it swaps spinner and arrow on recomposition,
        // while canSend is fixed at construction and only changes with a new instance.
        if (sendingState.value) {
            CircularProgressIndicator(
                Modifier.size(24.dp),
                color = colors.accent,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                Icons.AutoMirrored.Filled.Send,
                stringResource(R.string.messages_send),
                Modifier.size(28.dp),
                tint = if (canSend) colors.accent else colors.textTertiary,
            )
        }
    }
}
