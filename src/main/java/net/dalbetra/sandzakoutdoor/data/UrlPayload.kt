package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Body carrying one URL, such as an uploaded photo's. */
@Serializable
data class UrlPayload(val url: String)
