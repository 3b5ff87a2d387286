package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Generic `{body}` payload. */
@Serializable
data class BodyPayload(val body: String)
