package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Body of a new route marker; a null note is left out. */
@Serializable
data class AddMarkerPayload(
    val kind: String,
    val lat: Double,
    val lng: Double,
    val note: String? = null,
)
