/*
 * Holds one segment's sport, distance, elevation gain and effort counts as an immutable record for
 * kotlinx serialization.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field without a default is missing, while fields defaulting to null may be
 * omitted.
 */
@Serializable
data class Segment(
    val id: String,
    val name: String,
    val sport: String,
    val difficulty: String? = null,
    val surface: String? = null,
    val direction: String,
    val distanceM: Double,
    val elevGainM: Double,
    val avgGrade: Double? = null,
    val efforts: Int,
    val athletes: Int,
    val bestS: Int? = null,
    val myBestS: Int? = null,
)
