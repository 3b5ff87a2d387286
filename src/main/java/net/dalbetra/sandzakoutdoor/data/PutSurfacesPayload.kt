package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Payload sa span-ovima površina. */
@Serializable
data class PutSurfacesPayload(val spans: List<SurfaceSpan>)
