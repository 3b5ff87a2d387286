package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Encoding goes through TrackGeoJSONSerializer, not generated code; lines holds one coordinate
 * list per segment.
 */
@Serializable(with = TrackGeoJSONSerializer::class)
data class TrackGeoJSON(
    val type: String,
    val lines: List<List<List<Double>>>,
) {
    // All line segments joined into one coordinate list
    val coordinates: List<List<Double>>
        get() = lines.flatten()
}
