package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** One of the user's bikes; type is mtb, road, gravel or ebike. */
@Serializable
data class Bike(
    val id: String,
    val name: String,
    val type: String,
    val retired: Boolean = false,
)
