package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityStreams
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.feature.detail.ActivityGraphCard
import net.dalbetra.sandzakoutdoor.feature.detail.Metric
import net.dalbetra.sandzakoutdoor.map.TrackMap
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.StatView
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.geometry.LatLng

@Composable
private fun DetailHeader(
    coords: List<LatLng>,
    ele: List<Double>,
    distS: List<Double>,
    totalDistM: Double,
    climbM: Double,
    avgGradePct: Double?,
    selectedIndex: Int?,
    onSelect: (Int) -> Unit,
    mapEnabled: Boolean,
) {
    // An index outside the track yields no selection rather than throwing.
    val selected = selectedIndex?.let { coords.getOrNull(it) }
    val readout = selectedIndex?.let { ele.getOrNull(it)?.let { e -> "${Fmt.elevation(e)} m" } }
    // The graph needs at least two samples and more than 1 m between lowest and highest elevation,
    // so flat or single-point tracks show no graph.
    val showGraph = ele.size >= 2 && ((ele.maxOrNull() ?: 0.0) - (ele.minOrNull() ?: 0.0)) > 1.0

    Column(
        verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
        horizontalAlignment = Alignment.Start,
    ) {
        TrackMap(
            coords = coords,
            selected = selected,
            markerEnabled = mapEnabled,
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .clip(RoundedCornerShape(Theme.Radius.card)),
            readout = readout,
            onScrub = onSelect,
        )

        // The distance and elevation lists are paired index by index, so the graph is skipped if
        // their lengths differ.
        if (showGraph && distS.size == ele.size) {
            AppCard {
                ActivityGraphCard(ActivityStreams(distS, ele), listOf(Metric.ELE))
            }
        }

        // Distance · climb · grade — each gets equal weight; grade shown as blank spacer when absent.
        AppCard {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                StatView(Fmt.distance(totalDistM), Fmt.distanceUnit(totalDistM),
                    stringResource(R.string.leader_stat_distance), Modifier.weight(1f))
                StatView(Fmt.elevation(climbM), "m",
                    stringResource(R.string.leader_stat_climb), Modifier.weight(1f))
                if (avgGradePct != null)
                    // Locale.US keeps a dot as the decimal separator on every device locale. For
                    // example, 4.26 becomes "4.3".
                    StatView(String.format(java.util.Locale.US, "%.1f", avgGradePct), "%",
                        stringResource(R.string.leader_stat_grade), Modifier.weight(1f))
                else
                    Spacer(Modifier.weight(1f))
            }
        }
    }
}

private fun haversineM(a: LatLng, b: LatLng): Double {
    val r = 6_371_000.0
    val dLat = Math.toRadians(b.latitude - a.latitude)
    val dLon = Math.toRadians(b.longitude - a.longitude)
    val h = sin(dLat / 2).pow(2) +
        cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLon / 2).pow(2)
    // Haversine great-circle distance in metres. For example, 0.001° of latitude gives about
    // 1.745e-5 rad × 6,371,000 ≈ 111 m.
    return 2 * r * atan2(sqrt(h), sqrt(1 - h))
}
