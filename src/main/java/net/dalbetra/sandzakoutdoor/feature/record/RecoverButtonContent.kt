/*
 * Renders a text button whose click resumes recording through RecordingService.recover and then
 * sets the draft state to null.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.dalbetra.sandzakoutdoor.record.RecordingDraft
import net.dalbetra.sandzakoutdoor.record.RecordingService
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/** Text button that resumes the recoverable recording and clears the pending draft. */
@Composable
internal fun RecoverButtonContent(context: Context, recoverDraft: MutableState<RecordingDraft?>, c: AppColors) {
    // The lambda is remembered with context as its only key, so a different recoverDraft holder
    // passed on a later recomposition is not the one written.
    val onRecover = remember(context) {
        {
            RecordingService.recover(context)
            recoverDraft.value = null
        }
    }
    TextButton(onClick = onRecover) { RecoverContinueLabel(c) }
}
