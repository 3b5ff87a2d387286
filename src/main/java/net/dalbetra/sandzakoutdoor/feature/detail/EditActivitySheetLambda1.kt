package net.dalbetra.sandzakoutdoor.feature.detail

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ActivityPhoto

/**
 * Forwards the picked image URI with the sheet's captured state to onPhotoUri; the URI is nullable
 * and passed on unchecked.
 */
internal class EditActivitySheetLambda1(
    private val scope: CoroutineScope,
    private val context: Context,
    private val detail: ActivityDetail,
    private val state: MutableState<List<ActivityPhoto>>,
    private val state1: MutableState<String?>,
    private val state2: MutableState<Boolean>,
) : Function1<Uri?, Unit> {
    override fun invoke(uri: Uri?): Unit {
        onPhotoUri(scope, context, detail, state, state1, state2, uri)
    }
}
