/*
 * Holds one place record with coordinates, optional difficulty and elevation, up and down counts,
 * and a needed count.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Decoding works without the defaulted fields, but id, name, category, lat, lng and needed must be
 * present.
 */
@Serializable
data class PendingPlace(
    val id: String,
    val name: String,
    val category: String,
    val difficulty: String? = null,
    val elevationM: Double? = null,
    val lat: Double,
    val lng: Double,
    val up: Int = 0,
    val down: Int = 0,
    val needed: Int,
    val status: String? = null,
    val myVote: Int = 0,
)
