package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Error body of the API: a sentence meant for the user. */
@Serializable
data class ApiError(val error: String)
