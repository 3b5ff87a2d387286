package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.runtime.Composer

// Restart block that recomposes the detail header with its captured arguments.
class LeaderboardDetailScreenLambda9(
    val points: List<org.maplibre.android.geometry.LatLng>,
    val elevations: List<kotlin.Double>,
    val distCum: List<kotlin.Double>,
    val distanceM: kotlin.Double,
    val gainM: kotlin.Double,
    val grade: kotlin.Double?,
    val selectedIndex: kotlin.Int?,
    val onSelect: (kotlin.Int) -> kotlin.Unit,
    val isDark: Boolean,
    val changed: Int,
) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer?, kotlin.Int, kotlin.Unit> {
  override fun invoke(composer: Composer?, flags: Int) {
    // Forwards the last composed header values. grade and selectedIndex may be null and pass
    // through as null. changed is passed separately from flags, and both go through unchanged.
    detailHeaderContent(
            points = points,
            elevations = elevations,
            distCum = distCum,
            distanceM = distanceM,
            gainM = gainM,
            grade = grade,
            selectedIndex = selectedIndex,
            onSelect = onSelect,
            isDark = isDark,
            changed = changed,
            composer = composer,
            flags = flags,
    )
  }
}
