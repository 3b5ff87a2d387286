package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Reply of an upload: the absolute, public URL of the stored file. */
@Serializable
data class UploadResponse(val url: String)
