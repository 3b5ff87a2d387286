package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Reply of register and login: the bearer token and the signed-in user. */
@Serializable
data class AuthResponse(
    val token: String,
    val user: UserBrief,
)
