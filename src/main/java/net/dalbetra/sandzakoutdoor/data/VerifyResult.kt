/*
 * Serializable verification result; both flags default to false when absent from decoded input.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class VerifyResult(val verified: Boolean = false, val sent: Boolean = false)
