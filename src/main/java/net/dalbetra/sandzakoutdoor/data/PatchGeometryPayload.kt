/*
 * Serializable body holding a list of RoutePoint, which must itself be serializable.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class PatchGeometryPayload(val points: List<RoutePoint>)
