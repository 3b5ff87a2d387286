/*
 * Holds one place's details for serialization, with required identity, verification and
 * coordinates plus optional trail data, photos and approach routes.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Input may omit only fields with defaults; decoding fails when id, name, category, verified, lat
 * or lng is missing.
 */
@Serializable
data class PlaceDetail(
    val id: String,
    val name: String,
    val category: String,
    val description: String? = null,
    val difficulty: String? = null,
    val elevationM: Double? = null,
    val accessInfo: String? = null,
    val bestSeason: String? = null,
    val verified: Boolean,
    val lat: Double,
    val lng: Double,
    val trailheadLat: Double? = null,
    val trailheadLng: Double? = null,
    val photos: List<String> = emptyList(),
    val approachRoutes: List<ApproachRouteSummary> = emptyList(),
    @Serializable(with = TrackGeoJSONSerializer::class)
    val approxRoute: TrackGeoJSON? = null
)
