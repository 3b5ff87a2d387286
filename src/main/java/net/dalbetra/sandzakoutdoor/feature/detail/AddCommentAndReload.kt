/*
 * Posts a comment, then refetches the activity's comments and stores them and their count in the
 * screen's states.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Comment

suspend fun addCommentAndReload(
    detail: ActivityDetail,
    body: String,
    commentsState: MutableState<List<Comment>>,
    detailState: MutableState<ActivityDetail?>,
) {
    // Errors are swallowed, so a failed post or refetch leaves both states unchanged.
    runCatching {
        ApiClient.repo.addComment(detail.id, body)
        val refreshed = ApiClient.repo.listComments(detail.id)
        commentsState.value = refreshed
        val cur = commentsState.value
        // The count comes from the refetched list, so 5 returned comments give commentCount 5.
        detailState.value = detail.copy(commentCount = cur.size)
    }
}
