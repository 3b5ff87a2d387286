/*
 * Serializable photo record holding an id, a url and an isCover flag.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class ActivityPhoto(
    val id: String,
    val url: String,
    val isCover: Boolean
)
