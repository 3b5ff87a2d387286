/*
 * Serializable payload with one required name string; decoding fails without it.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class RenameRoutePayload(val name: String)
