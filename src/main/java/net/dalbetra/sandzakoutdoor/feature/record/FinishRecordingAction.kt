/*
 * Wraps the record screen's coroutine scope, context and five mutable states in an object that is
 * itself a no-argument function, so it can serve as a click callback.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload

/** Reference to [finish] bound to the record screen's state. */
internal class FinishRecordingAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val saving: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val selectedBikeId: MutableState<String?>,
    private val pendingUploadId: MutableState<String?>,
    private val pendingPayload: MutableState<CreateActivityPayload?>,
) : () -> Unit {
    /**
     * Passes the MutableState holders themselves, so finish sees their values when it reads them,
     * not as they were when this object was built.
     */
    override fun invoke() = finish(
        scope, context, saving, errorMessage, selectedBikeId, pendingUploadId, pendingPayload
    )
}
