package net.dalbetra.sandzakoutdoor.record

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Grain
import androidx.compose.material.icons.filled.Thunderstorm
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.WbCloudy
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.ui.graphics.vector.ImageVector

fun rainIcon(weatherCode: Int): ImageVector = when (weatherCode) {
    0 -> Icons.Filled.WbSunny
    1, 2 -> Icons.Filled.WbCloudy
    3 -> Icons.Filled.Cloud
    // Codes 45 and 48 use the same cloud icon as 3. Any code not listed, including negative ones,
    // falls back to the cloud icon.
    45, 48 -> Icons.Filled.Cloud
    in 51..57 -> Icons.Filled.Grain
    in 61..67 -> Icons.Filled.WaterDrop
    in 71..77 -> Icons.Filled.AcUnit
    in 80..82 -> Icons.Filled.WaterDrop
    85, 86 -> Icons.Filled.AcUnit
    in 95..99 -> Icons.Filled.Thunderstorm
    else -> Icons.Filled.Cloud
}
