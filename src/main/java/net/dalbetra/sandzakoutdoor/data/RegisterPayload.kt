package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Registracija novog naloga. */
@Serializable
data class RegisterPayload(
    val email: String,
    val username: String,
    val displayName: String,
    val password: String
)
