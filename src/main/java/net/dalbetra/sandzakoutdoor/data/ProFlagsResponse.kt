package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Feature flags (naziv -> uključen). */
@Serializable
data class ProFlagsResponse(
    val features: Map<String, Boolean> = emptyMap()
)
