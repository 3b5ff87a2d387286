/*
 * Text button that sets the shared deleteId state to null, so no id stays selected for deletion;
 * its label comes from CancelButtonContent.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

@Composable
internal fun CancelButton(
    deleteId: MutableState<String?>,
    c: AppColors,
) {
    TextButton(onClick = { deleteId.value = null }) { CancelButtonContent(c) }
}
