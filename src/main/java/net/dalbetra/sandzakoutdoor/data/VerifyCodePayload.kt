/*
 * Serializable wrapper that encodes a single code string as a one-field object.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodePayload(val code: String)
