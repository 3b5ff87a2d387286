package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Body for updating an activity; every field is optional and null fields are left out. */
@Serializable
data class UpdateActivityPayload(
    val title: String? = null,
    val description: String? = null,
    val sport: String? = null,
    val visibility: String? = null,
    val bikeId: String? = null,
    val clearBike: Boolean? = null,
)
