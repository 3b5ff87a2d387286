/*
 * Serializable response holding an activities count, which decodes as zero when the field is
 * absent.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class RematchResponse(val activities: Int = 0)
