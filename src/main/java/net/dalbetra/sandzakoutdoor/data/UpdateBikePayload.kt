package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Body for updating a bike. */
@Serializable
data class UpdateBikePayload(
    val name: String? = null,
    val type: String? = null,
    val retired: Boolean? = null,
)
