package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Partial update of the signed-in user; null fields are left out and stay as they are. */
@Serializable
data class UpdateMePayload(
    val displayName: String? = null,
    val bio: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val birthYear: Int? = null,
)
