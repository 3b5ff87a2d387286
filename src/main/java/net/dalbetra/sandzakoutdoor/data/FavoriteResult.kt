/*
 * Serializable single-field result whose favorited flag must be present when decoded, since it has
 * no default.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteResult(val favorited: Boolean)
