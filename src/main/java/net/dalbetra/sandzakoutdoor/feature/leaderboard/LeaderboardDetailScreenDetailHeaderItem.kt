/*
 * Renders the route detail header inside a lazy list item. It reads the current value of each held
 * state (coordinates, elevations, cumulative distances, totals, grade and selected index) and
 * passes them to DetailHeader. Because these values are read during composition, a change to any
 * of them recomposes the header.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class LeaderboardDetailScreenDetailHeaderItem(
    internal val colors: AppColors,
    internal val coordsState: MutableState<List<org.maplibre.android.geometry.LatLng>>,
    internal val elevationState: MutableState<List<kotlin.Double>>,
    internal val distCumState: MutableState<List<kotlin.Double>>,
    internal val distanceState: MutableState<kotlin.Double>,
    internal val gainState: MutableState<kotlin.Double>,
    internal val gradeState: MutableState<kotlin.Double?>,
    internal val selectedIndexState: MutableState<Int?>,
) {
  @Composable
  fun invoke(itemScope: LazyItemScope) {
    DetailHeader(
            points = coordsState.value,
            elevations = elevationState.value,
            distCum = distCumState.value,
            distanceM = distanceState.value,
            gainM = gainState.value,
            grade = gradeState.value,
            selectedIndex = selectedIndexState.value,
            onSelect = { value -> selectedIndexState.value = value },
            isDark = colors.isDark,
    )
  }
}
