/*
 * Serializable place body: name, category, lat and lng are required, while the other fields
 * default to null when left out.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class CreatePlacePayload(
    val name: String,
    val category: String,
    val description: String? = null,
    val difficulty: String? = null,
    val elevationM: Double? = null,
    val accessInfo: String? = null,
    val lat: Double,
    val lng: Double,
)
