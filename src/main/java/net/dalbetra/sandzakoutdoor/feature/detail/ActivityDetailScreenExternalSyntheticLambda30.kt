package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto

/** Passes a photo on to [onPhotoToggled] together with the captured screen state. */
class ActivityDetailScreenExternalSyntheticLambda30(
    val scope: CoroutineScope,
    val detail: ActivityDetail,
    val activityId: String,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>
) : (ActivityPhoto) -> Any? {
    
    override fun invoke(photo: ActivityPhoto): Any? {
        // The photo is passed last. detail stays as captured at construction, while the four state
        // holders reflect whatever they hold at call time.
        return onPhotoToggled(this.scope, this.detail, this.activityId, this.firstState, this.secondState, this.thirdState, this.fourthState, photo)
    }
}
