package net.dalbetra.sandzakoutdoor.feature.bikes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Bike

/**
 * Invoked in a RowScope, so it fits the top bar's actions slot. The
 * icon is tinted with the same theme colour as the back icon.
 */
internal class BikesScreenAddAction(
    private val sheetBike: androidx.compose.runtime.MutableState<Bike?>,
    private val sheetOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val colors: net.dalbetra.sandzakoutdoor.ui.theme.AppColors,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Opens the sheet with no bike selected, i.e. for a new bike.
        IconButton(onClick = { sheetBike.value = null; sheetOpen.value = true }) {
            androidx.compose.material3.Icon(
                Icons.Filled.Add,
                stringResource(R.string.bikes_add),
                tint = colors.textPrimary,
            )
        }
    }
}
