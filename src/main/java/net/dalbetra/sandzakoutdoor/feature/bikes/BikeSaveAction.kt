/*
 * Wraps the sheet's save as a no-argument function so it can serve as a click handler; each call
 * launches saveBikeFromSheet in the given scope with the captured states.
 */
package net.dalbetra.sandzakoutdoor.feature.bikes

import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.data.Bike

internal class BikeSaveAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val isNew: Boolean,
    private val bike: Bike?,
    private val onDone: () -> Unit,
    private val context: android.content.Context,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val type: androidx.compose.runtime.MutableState<String>,
    private val retired: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The launched Job is not kept, so each invocation starts its own independent save.
        scope.launch {
            saveBikeFromSheet(isNew, bike, onDone, context, busy, error, name, type, retired)
        }
    }
}
