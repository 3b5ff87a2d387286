package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** Length of a ban in days; 0 bans for good. */
@Serializable
data class BanPayload(val days: Int)
