package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto

/** Passes a photo on to [onPhotoRemoved] together with the captured screen state. */
class ActivityDetailScreenExternalSyntheticLambda29(
    val scope: CoroutineScope,
    val detail: ActivityDetail,
    val activityId: String,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>
) : (ActivityPhoto) -> Any? {
    
    override fun invoke(photo: ActivityPhoto): Any? {
        // detail is the value captured when this object was built. The states are the same
        // holders, so onPhotoRemoved sees their current values.
        return onPhotoRemoved(this.scope, this.detail, this.activityId, this.firstState, this.secondState, this.thirdState, this.fourthState, photo)
    }
}
