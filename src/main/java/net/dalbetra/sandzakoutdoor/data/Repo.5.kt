package net.dalbetra.sandzakoutdoor.data

import android.content.Context
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

// This file shows part 5 of 9 of the Repo class. This part holds the user admin, activity tag,
// photo and feed calls, which forward to the API service through call.
// Used here, declared in other parts:
//   private suspend fun <T> call(block: suspend () -> T): T
class Repo(ctx: Context) {

    private val apiService = ApiService.create(ctx)

    // --- Admin: korisnici ---

    suspend fun unbanUser(username: String): Ack = call { apiService.unbanUser(username) }
    suspend fun setRole(username: String, role: String): Ack = call { apiService.setRole(username, RolePayload(role)) }
    /**
     * With the defaults this fetches the first 30 matches.
     */
    suspend fun adminListUsers(q: String, limit: Int = 30, offset: Int = 0): List<AdminUser> = call { apiService.adminListUsers(q, limit, offset) }

    suspend fun addTag(activityID: String, username: String): Ack = call { apiService.addTag(activityID, UsernamePayload(username)) }
    suspend fun removeTag(activityID: String, username: String): Ack = call { apiService.removeTag(activityID, username) }

    /** Multipart upload slike. */
    suspend fun uploadPhoto(data: ByteArray, filename: String, mime: String, kind: String? = null): String {
        return call {
            // An unparseable mime string gives a null media type, so the body is still sent, only
            // without a Content-Type.
            val body = data.toRequestBody(mime.toMediaTypeOrNull())
            // The part is sent under the form field name "file", with filename in its
            // Content-Disposition.
            val part = MultipartBody.Part.createFormData("file", filename, body)
            // Only the url from the upload response is returned. kind stays null unless the caller
            // passes one.
            apiService.uploadPhoto(part, kind).url
        }
    }

    /**
     * Returns the id of the new photo record, not the url passed in.
     */
    suspend fun addActivityPhoto(activityID: String, url: String): String = call { apiService.addActivityPhoto(activityID, UrlPayload(url)).id }
    suspend fun addPlacePhoto(placeID: String, url: String): String = call { apiService.addPlacePhoto(placeID, UrlPayload(url)).id }
    suspend fun deleteActivityPhoto(activityID: String, photoID: String): Ack = call { apiService.deleteActivityPhoto(activityID, photoID) }
    suspend fun setCoverPhoto(activityID: String, photoID: String): Ack = call { apiService.setCoverPhoto(activityID, photoID) }


    // --- Društveno ---

    suspend fun feed(scope: String? = null): List<FeedItem> = call { apiService.feed(scope) }
    suspend fun searchUsers(q: String): List<UserSearchResult> = call { apiService.searchUsers(q) }
    suspend fun getUser(username: String): UserProfile = call { apiService.getUser(username) }

}
