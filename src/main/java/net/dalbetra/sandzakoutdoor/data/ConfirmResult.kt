/*
 * Serializable vote tally; every field defaults to zero or false when absent.
 */
package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmResult(
    val up: Int = 0,
    val down: Int = 0,
    val needed: Int = 0,
    val approved: Boolean = false,
)
