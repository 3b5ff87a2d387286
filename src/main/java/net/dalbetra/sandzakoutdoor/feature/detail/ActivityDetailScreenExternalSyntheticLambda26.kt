package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.ActivityDetail

/** Passes an entered text on to [onTitleChanged] together with the captured screen state. */
class ActivityDetailScreenExternalSyntheticLambda26(
    val scope: CoroutineScope,
    val detail: ActivityDetail,
    val activityId: String,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>
) : (String) -> Any? {
    
    override fun invoke(text: String): Any? {
        // The entered text is appended after the captured values. Nothing is read or written here,
        // so every effect comes from onTitleChanged.
        return onTitleChanged(this.scope, this.detail, this.activityId, this.firstState, this.secondState, this.thirdState, text)
    }
}
