/*
 * Serializable map entry: id, sport, and track geometry read by a custom serializer, null when
 * absent.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class ActivityMapItem(
    val id: String,
    val sport: String,
    @Serializable(with = TrackGeoJSONSerializer::class)
    val geom: TrackGeoJSON? = null
)
