/*
 * Creates a place on the server from Compose form state, then uploads each chosen photo and links
 * it to the new place's id. The saving flag is raised for the whole call and cleared in every
 * case, done is set on success, and any failure puts a message in error.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.CreatePlacePayload
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import org.maplibre.android.geometry.LatLng

internal suspend fun savePlace(
    context: Context,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
    name: MutableState<String>,
    category: MutableState<PlaceCategory>,
    description: MutableState<String>,
    center: MutableState<LatLng>,
    photoUris: MutableState<List<Uri>>,
    done: MutableState<Boolean>,
) {
    // Clears any earlier error so a retry starts fresh.
    saving.value = true; error.value = null
    try {
        val repo = ApiClient.repo
        // The returned id is needed to link each uploaded photo to this place.
        val placeId = repo.createPlace(
            CreatePlacePayload(
                name = name.value.trim(),
                category = category.value.raw,
                description = description.value.trim().ifBlank { null },
                lat = center.value.latitude,
                lng = center.value.longitude,
            )
        )
        photoUris.value.forEach { uri ->
            // A photo that fails to read or upload is skipped; the place itself stays saved.
            runCatching {
                // If the stream cannot be opened, bytes is null and the photo is skipped without
                // an upload.
                val bytes = context.contentResolver.openInputStream(uri)?.use { s -> s.readBytes() }
                if (bytes != null) {
                    val photoUrl = ApiClient.repo.uploadPhoto(bytes, "place.jpg", "image/jpeg")
                    ApiClient.repo.addPlacePhoto(placeId, photoUrl)
                }
            }
        }
        // Set even when some photos were skipped.
        done.value = true
    } catch (e: Exception) {
        // Falls back to a string resource when the exception has no message.
        error.value = e.message ?: context.getString(R.string.place_error)
    } finally {
        saving.value = false
    }
}
