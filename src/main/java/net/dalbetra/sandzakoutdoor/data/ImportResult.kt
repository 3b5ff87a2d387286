/*
 * Serializable import reply with an optional id and merge flag, defaulting to null and false.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class ImportResult(val id: String? = null, val merged: Boolean = false)
