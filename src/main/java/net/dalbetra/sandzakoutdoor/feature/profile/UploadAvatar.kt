package net.dalbetra.sandzakoutdoor.feature.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.dalbetra.sandzakoutdoor.data.ApiClient

/**
 * Reads the picked image, shrinks it to a square JPEG when possible, uploads it
 * and stores it as the user's avatar. Errors are swallowed; the uploading flag
 * is always cleared at the end.
 */
internal suspend fun uploadAvatar(
    context: Context,
    uri: Uri,
    uploadingAvatar: MutableState<Boolean>,
    avatarUrl: MutableState<String>,
) {
    uploadingAvatar.value = true
    try {
        // An unreadable URI returns early, and the finally block still clears the uploading flag.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        val small = withContext(Dispatchers.IO) { squareJpeg(bytes, 512) }
        // Falls back to the original bytes when squareJpeg returns null.
        val url = ApiClient.repo.uploadPhoto(small ?: bytes, "avatar.jpg", "image/jpeg", "avatar")
        ApiClient.repo.updateAvatar(url)
        // Set only after both calls succeed, so any failure keeps the previous avatar URL.
        avatarUrl.value = url
    } catch (e: Exception) {
        // Upload failures are ignored.
    } finally {
        uploadingAvatar.value = false
    }
}
