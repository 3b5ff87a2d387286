/*
 * Serializable credentials pair holding an email and password, both required and non-null.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginPayload(val email: String, val password: String)
