/*
 * Serializable body with a bike's name and type, both required since neither has a default.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateBikePayload(
    val name: String,
    val type: String,
)
