package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * The signed-in user's own account: verification state, staff role and the Pro features this
 * user may use ({ feature: allowed }).
 */
@Serializable
data class Me(
    val id: String = "",
    val username: String,
    val displayName: String = "",
    val email: String? = null,
    val emailVerified: Boolean = false,
    val role: String = "user",
    val gender: String? = null,
    val avatarUrl: String? = null,
    val proFeatures: Map<String, Boolean> = emptyMap(),
    val birthYear: Int? = null,
)
