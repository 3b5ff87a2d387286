/*
 * Decodes a duplicate flag and an optional candidate; absent keys yield false and null.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class ImportDuplicateResponse(
    val duplicate: Boolean = false,
    val candidate: ImportCandidate? = null,
)
