package net.dalbetra.sandzakoutdoor.data

import java.io.IOException

import kotlinx.serialization.decodeFromString

import okhttp3.MultipartBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException

import net.dalbetra.sandzakoutdoor.R

class Repo(private val s: ApiService) {

    // ============== Imports ==============

    /**
     * Uploads a file as a multipart import. Plain-text form fields are passed
     * through [importActivityText], which drops nulls and blanks.
     *
     * On `409` with a duplicate candidate in the error body this returns
     * [ImportOutcome.Duplicate] instead of throwing. Every other error throws
     * [ApiException].
     */
    suspend fun importActivity(
        data: ByteArray,
        filename: String,
        mime: String,
        mode: String?,
        targetId: String?,
        title: String?,
        sport: String?,
        visibility: String?,
        bikeId: String?,
    ): ImportOutcome {
        val filePart = MultipartBody.Part.createFormData(
            "file",
            filename,
            data.toRequestBody(mime.toMediaTypeOrNull()),
        )
        return try {
            val result = s.importActivity(
                filePart,
                importActivityText(mode),
                importActivityText(targetId),
                importActivityText(title),
                importActivityText(sport),
                importActivityText(visibility),
                importActivityText(bikeId),
            )
            // A missing id becomes an empty string rather than null.
            val id = result.id.orEmpty()
            if (result.merged) ImportOutcome.Merged(id) else ImportOutcome.Created(id)
        } catch (e: HttpException) {
            // The error body is read once and reused for both parses, because a response body can
            // only be consumed once. A failed read leaves raw null.
            val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
            if (e.code() == 409) {
                val candidate = runCatching {
                    raw?.let { ApiClient.json.decodeFromString<ImportDuplicateResponse>(it) }?.candidate
                }.getOrNull()
                // A 409 whose body has no decodable candidate is not treated as a duplicate and
                // falls through to the generic error below.
                if (candidate != null) return ImportOutcome.Duplicate(candidate)
            }
            val serverError = runCatching { raw?.let { ApiClient.json.decodeFromString<ApiError>(it).error } }
                .getOrNull()
            // The server's message is used when it decodes. Otherwise a localized message with the
            // HTTP code is used, and serverError stays null.
            throw ApiException(serverError ?: localized(R.string.error_server, e.code()), e.code(), serverError)
        } catch (e: IOException) {
            // Network failures carry no HTTP code. The exception's own message is preferred over
            // the localized fallback.
            throw ApiException(e.message ?: localized(R.string.error_network))
        }
    }

    /**
     * Null and blank values both map to null.
     */
    private fun importActivityText(value: String?): okhttp3.RequestBody? =
        value?.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())

    suspend fun updateActivity(id: String, p: UpdateActivityPayload): Ack = call {
        s.updateActivity(id, p)
    }

    suspend fun deleteActivity(id: String): Ack = call {
        s.deleteActivity(id)
    }

    suspend fun hideActivity(id: String): Ack = call {
        s.hideActivity(id)
    }

    suspend fun unhideActivity(id: String): Ack = call {
        s.unhideActivity(id)
    }


    suspend fun muteUser(username: String): Ack = call {
        s.muteUser(username)
    }

    suspend fun unmuteUser(username: String): Ack = call {
        s.unmuteUser(username)
    }

    suspend fun unhideUserActivities(username: String): Ack = call {
        s.unhideUserActivities(username)
    }

    // ============== Bikes ==============
    suspend fun listBikes(): List<Bike> = call {
        s.listBikes()
    }

    /** Creates a bike and returns its id. */
    suspend fun createBike(name: String, type: String): String = call {
        s.createBike(
            CreateBikePayload(name, type)
        ).id
    }

}
