/*
 * Serializable payload pairing a route name with a submit flag.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/**
 * Input lacking submit decodes with it false.
 */
@Serializable
data class SaveAsRoutePayload(
  val name: String,
  val submit: Boolean = false
)
