/*
 * Holds one outdoor place, with its map position and optional details, in a form
 * kotlinx.serialization can encode and decode.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, name, category, verified, lat or lng; the other fields default to
 * null when the input omits them.
 */
@Serializable
data class Place(
    val id: String,
    val name: String,
    val category: String,
    val difficulty: String? = null,
    val elevationM: Double? = null,
    val verified: Boolean,
    val lat: Double,
    val lng: Double,
    val description: String? = null,
    val accessInfo: String? = null,
    val coverUrl: String? = null,
    // Parking/trailhead coordinates; null when not set.
    val trailheadLat: Double? = null,
    val trailheadLng: Double? = null,
)
