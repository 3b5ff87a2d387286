/*
 * Binds a multi-line text field to the caller's description state. Each edit is written straight
 * back into that state, so the caller holding the state owns the text.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

internal class EditActivityDescriptionField(
    private val descriptionState: MutableState<String>,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        // minLines 2 keeps room for a short description, and past five lines the field scrolls
        // instead of growing. The placeholder shows only while the text is empty.
        TextField(value = descriptionState.value,
                onValueChange = { descriptionState.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = AppType.body,
                placeholder = {
                    EditActivityDescriptionPlaceholder(colors).invoke()
                },
                maxLines = 5, minLines = 2,
                colors = transparentFieldColors())
    }
}
