package net.dalbetra.sandzakoutdoor.feature.detail

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Passes a picked photo on to [onPhotoPicked] together with the captured screen state. */
class ActivityDetailScreenExternalSyntheticLambda10(
    val scope: CoroutineScope,
    val context: Context,
    val activityId: String,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>
) : (Uri) -> Any? {
    
    /**
     * The picked uri goes in as the last argument, and whatever onPhotoPicked returns is handed
     * back to the caller unchanged.
     */
    override fun invoke(uri: Uri): Any? {
        return onPhotoPicked(this.scope, this.context, this.activityId, this.firstState, this.secondState, this.thirdState, this.fourthState, this.fifthState, uri)
    }
}
