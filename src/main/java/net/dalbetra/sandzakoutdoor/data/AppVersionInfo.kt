package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.Serializable

/** In-app update descriptor. */
@Serializable
data class AppVersionInfo(
    val platform: String = "android",
    val latestVersion: String = "",
    val latestBuild: Int = 0,
    val minBuild: Int = 0,
    val updateUrl: String = "",
    val notes: String = "",
)
