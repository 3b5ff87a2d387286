/*
 * Binds a single-line text field to the caller's title state. Every edit is written straight back,
 * so that state stays the only copy of the name.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

internal class EditActivityNameField(
    private val titleState: MutableState<String>,
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        // Unlike the description field, singleLine keeps Enter from adding line breaks. The
        // placeholder shows only while the title is empty.
        TextField(value = titleState.value,
                onValueChange = { titleState.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = AppType.body,
                placeholder = {
                    EditActivityNamePlaceholder(colors).invoke()
                },
                singleLine = true,
                colors = transparentFieldColors())
    }
}
