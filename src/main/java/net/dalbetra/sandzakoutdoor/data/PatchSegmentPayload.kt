/*
 * Serializable payload of four optional strings; any field absent from the input decodes to null.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class PatchSegmentPayload(
    val name: String? = null,
    val difficulty: String? = null,
    val surface: String? = null,
    val direction: String? = null,
)
