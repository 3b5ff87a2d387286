package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** The place an activity is linked to (e.g. the lake of a swim). */
@Serializable
data class ActivityPlace(
    val id: String,
    val name: String,
    val category: String? = null,
)
