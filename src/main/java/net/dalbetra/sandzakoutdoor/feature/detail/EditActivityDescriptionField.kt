package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

/**
 * Every edit goes straight into descriptionState, with no trimming or length limit applied here.
 */
internal class EditActivityDescriptionField(
    private val descriptionState: MutableState<String>,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        val description: String = descriptionState.value
        val modifier: Modifier = Modifier.fillMaxWidth()
        val fieldColors: TextFieldColors = transparentFieldColors()
        // Shows two to five lines, then scrolls; unlike the name field, newlines are allowed.
        TextField(value = description,
                onValueChange = { it: String ->
                    descriptionState.value = it
                }, modifier = modifier,
                textStyle = AppType.body,
                placeholder = {
                    EditActivityDescriptionPlaceholder(colors).invoke()
                },
                maxLines = 5, minLines = 2,
                colors = fieldColors)
    }
}
