/*
 * Holds one activity's full record as an immutable value that kotlinx.serialization can decode and
 * encode, combining owner details, stats, optional sensor figures, track, photos and social
 * counters.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Properties without a default must be present when decoding, while those with defaults fall back
 * to null or an empty list if missing; track goes through TrackGeoJSONSerializer instead of the
 * generated serializer.
 */
@Serializable
data class ActivityDetail(
    val id: String,
    val userId: String,
    val username: String,
    val displayName: String,
    val isMine: Boolean,
    val title: String,
    val description: String? = null,
    val sport: String,
    val visibility: String,
    val bikeId: String? = null,
    val bikeName: String? = null,
    val bikeType: String? = null,
    val startedAt: String,
    val elapsedS: Int,
    val movingS: Int,
    val distanceM: Double,
    val elevGainM: Double,
    val elevLossM: Double,
    val avgSpeedMs: Double? = null,
    val maxSpeedMs: Double? = null,
    val avgHr: Int? = null,
    val maxHr: Int? = null,
    val calories: Int? = null,
    val avgCadence: Int? = null,
    val avgPowerW: Int? = null,
    @Serializable(with = TrackGeoJSONSerializer::class)
    val track: TrackGeoJSON? = null,
    val photos: List<ActivityPhoto> = emptyList(),
    val streams: ActivityStreams? = null,
    val swim: SwimSummary? = null,
    val place: ActivityPlace? = null,
    val kudosCount: Int,
    val iKudosed: Boolean,
    val commentCount: Int,
    val iFavorited: Boolean,
    val isHidden: Boolean = false,
    val taggedUsers: List<UserSearchResult> = emptyList()
)
