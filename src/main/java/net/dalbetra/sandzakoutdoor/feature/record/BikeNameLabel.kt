package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.dalbetra.sandzakoutdoor.data.Bike
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/** Bike name, highlighted with the accent color when it is the selected bike. */
@Composable
internal fun RowScope.BikeNameLabel(bike: Bike, c: AppColors, selectedBikeId: MutableState<String?>) {
    // Reading value here ties this label's recomposition to selection changes, so the highlight
    // follows the current pick.
    val selected = bike.id == selectedBikeId.value
    Text(
        text = bike.name,
        color = if (selected) c.accent else c.textPrimary,
    )
}
