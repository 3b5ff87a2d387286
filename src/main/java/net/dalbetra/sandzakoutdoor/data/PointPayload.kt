/*
 * Serializable point record: t, lat and lng are required; seg defaults to 0, the rest to null.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class PointPayload(
    val t: Int,
    val seg: Int = 0,
    val lat: Double,
    val lng: Double,
    val ele: Double? = null,
    val hr: Int? = null,
    val cad: Int? = null,
    val pow: Int? = null,
)
