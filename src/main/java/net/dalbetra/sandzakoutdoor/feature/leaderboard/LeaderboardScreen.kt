/*
 * Shows a sport-filterable list of either segments or routes, loaded from the repository, and
 * opens a per-item board when a row is tapped. LeaderboardScreen holds all of its state (selected
 * kind, sport, both result lists and a loading flag) in remembered Compose state. A LaunchedEffect
 * keyed on kind and sport reloads the list whenever either changes. SegmentRow and RouteRow share
 * one card layout: an icon badge, a title, a subtitle built by segmentSubtitle or routeSubtitle,
 * and a TimeColumn showing the best time against the user's own best.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CancellationException
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import net.dalbetra.sandzakoutdoor.data.Segment
import net.dalbetra.sandzakoutdoor.ui.AppIcons
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.directionIcon
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import net.dalbetra.sandzakoutdoor.ui.theme.Theme.Space

@Composable
fun LeaderboardScreen(nav: NavController, initialType: LeaderKind = LeaderKind.SEGMENTS) {
    val colors = Theme.colors

    // Starts from initialType. Each change from the segmented buttons restarts the load effect
    // below.
    var type by remember { mutableStateOf(initialType) }
    // An empty string means "all sports": it is the key of the grid chip and becomes null before
    // the repository call.
    var sport by remember { mutableStateOf("") }

    // Segments and routes are kept apart and only the selected kind is fetched. The other list
    // keeps its last result until that kind is selected again, and then it is replaced.
    var segments by remember { mutableStateOf<List<Segment>>(emptyList()) }
    var routes by remember { mutableStateOf<List<RouteSummary>>(emptyList()) }
    // Starts true so the first frame shows the spinner rather than the empty-list message before
    // any load has run.
    var loading by remember { mutableStateOf(true) }

    // The first entry is the all-sports chip. Each first element doubles as the LazyRow item key
    // and as the value stored in sport, so the entries must stay distinct.
    val sportFilters = listOf(
        "" to Icons.Filled.GridView,
        "mtb" to sportIcon("mtb"),
        "hike" to sportIcon("hike"),
        "run" to sportIcon("run"),
        "walk" to sportIcon("walk"),
    )

    // Compose cancels the running block and starts a new one whenever type or sport changes. For
    // example, tapping "hike" while ROUTES is selected cancels any pending listRoutes call and
    // issues listRoutes("hike").
    LaunchedEffect(type, sport) {
        loading = true
        // Maps "" to null and passes any other key through unchanged, e.g. "run" stays "run".
        val s = sport.ifEmpty { null }
        when (type) {
            // runCatching would also catch the CancellationException thrown when the effect is
            // restarted or leaves composition. Rethrowing it lets cancellation proceed. Any other
            // failure is turned into an empty list, so a failed load shows the empty-state message
            // rather than an error.
            LeaderKind.SEGMENTS -> segments = runCatching { ApiClient.repo.listSegments(s) }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
            LeaderKind.ROUTES -> routes = runCatching { ApiClient.repo.listRoutes(s) }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        }
        // Not reached when the block is cancelled. A restarted block sets loading to true again
        // itself.
        loading = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg),
        verticalArrangement = Arrangement.spacedBy(Space.sm),
    ) {
        // Type segmented toggle.
        SingleChoiceSegmentedButtonRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Space.lg)
                .padding(top = Space.lg),
        ) {
            // The enum's declaration order sets each button's index. itemShape uses that index and
            // the count to round only the outer ends of the row.
            LeaderKind.entries.forEachIndexed { index, k ->
                SegmentedButton(
                    selected = type == k,
                    onClick = { type = k },
                    shape = SegmentedButtonDefaults.itemShape(index, LeaderKind.entries.size),
                    label = { KindLabel(k) },
                )
            }
        }

        // Sport chip row.
        LazyRow(
            contentPadding = PaddingValues(horizontal = Space.lg),
            horizontalArrangement = Arrangement.spacedBy(Space.sm),
        ) {
            // Each Pair is destructured into the sport key and its icon. Tapping the chip that is
            // already selected writes an equal value, so the effect keys do not change and no
            // reload happens.
            items(sportFilters, key = { it.first }) { (key, icon) ->
                val on = sport == key
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(if (on) colors.accent else colors.surface)
                        .clickable { sport = key }
                        .padding(horizontal = 14.dp, vertical = 9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(17.dp),
                        tint = if (on) colors.onAccent else colors.textPrimary,
                    )
                }
            }
        }

        when {
            // Checked first so that stale results from the previous filter are hidden behind the
            // spinner while a reload runs.
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.accent)
            }

            // && binds tighter than ||, so only the list of the currently selected kind decides
            // whether the empty message appears.
            type == LeaderKind.SEGMENTS && segments.isEmpty() ||
                type == LeaderKind.ROUTES && routes.isEmpty() -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 40.dp),
                contentAlignment = Alignment.TopCenter,
            ) {
                Text(
                    stringResource(
                        if (type == LeaderKind.SEGMENTS) R.string.leader_empty_segments
                        else R.string.leader_empty_routes,
                    ),
                    color = colors.textSecondary,
                    style = AppType.body,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = Space.xl),
                )
            }

            else -> LazyColumn(
                contentPadding = PaddingValues(horizontal = Space.lg, vertical = Space.sm),
                verticalArrangement = Arrangement.spacedBy(Space.sm),
            ) {
                // The lazy items are keyed by id, and Compose requires those keys to be unique
                // within one list.
                if (type == LeaderKind.SEGMENTS) {
                    // The board destination is built from a "segment" tag plus the item's id and
                    // name. The route branch below passes "route" instead.
                    items(segments, key = { it.id }) { s ->
                        SegmentRow(s) { nav.navigate(Routes.board("segment", s.id, s.name)) }
                    }
                } else {
                    items(routes, key = { it.id }) { r ->
                        RouteRow(r) { nav.navigate(Routes.board("route", r.id, r.name)) }
                    }
                }
            }
        }
    }
}

/**
 * Shows the segments label only for SEGMENTS; any other kind gets the routes label.
 */
@Composable
private fun KindLabel(kind: LeaderKind) {
    Text(stringResource(if (kind == LeaderKind.SEGMENTS) R.string.leader_kind_segments else R.string.leader_kind_routes))
}

/**
 * Renders one tappable segment card. Its badge icon follows the segment's direction, and its right
 * edge shows the best and personal times.
 */
@Composable
private fun SegmentRow(s: Segment, onClick: () -> Unit) {
    val colors = Theme.colors
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(colors.surface)
            .clickable { onClick() }
            .padding(Space.md),
        horizontalArrangement = Arrangement.spacedBy(Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(colors.surfaceHi),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                directionIcon(s.direction),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = colors.accent,
            )
        }
        // weight(1f) gives the text column the width left over after the badge and the time
        // column. Long names are then cut with an ellipsis instead of pushing the times off
        // screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(
                s.name,
                style = AppType.headline,
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The context is read once in the composable and passed in, because segmentSubtitle is
            // a plain function that resolves strings through Context.getString.
            Text(
                segmentSubtitle(context, s),
                style = AppType.caption,
                color = colors.textTertiary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        TimeColumn(bestS = s.bestS, myBestS = s.myBestS)
    }
}

/**
 * Same card layout as SegmentRow, but with a fixed route icon and the route subtitle.
 */
@Composable
private fun RouteRow(r: RouteSummary, onClick: () -> Unit) {
    val colors = Theme.colors
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(colors.surface)
            .clickable { onClick() }
            .padding(Space.md),
        horizontalArrangement = Arrangement.spacedBy(Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(colors.surfaceHi),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                AppIcons.route,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = colors.accent,
            )
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(
                r.name,
                style = AppType.headline,
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                routeSubtitle(context, r),
                style = AppType.caption,
                color = colors.textTertiary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        TimeColumn(bestS = r.bestS, myBestS = r.myBestS)
    }
}

/**
 * Right-aligned time block. When there is no best time, a single dash replaces both lines, even if
 * myBestS is set.
 */
@Composable
private fun TimeColumn(bestS: Int?, myBestS: Int?) {
    val colors = Theme.colors
    Column(
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        if (bestS != null) {
            Text(
                Fmt.duration(bestS),
                style = AppType.stat.copy(fontSize = AppType.headline.fontSize),
                color = colors.textPrimary,
            )
            // If the user has a best time, it is shown in accent colour. Otherwise the line shows
            // the record label in tertiary colour.
            Text(
                myBestS?.let { stringResource(R.string.leader_you_time, Fmt.duration(it)) }
                    ?: stringResource(R.string.leader_record),
                style = AppType.caption,
                color = if (myBestS != null) colors.accent else colors.textTertiary,
            )
        } else {
            Text("\u2013", style = AppType.headline, color = colors.textTertiary)
        }
    }
}

/**
 * Distance, average grade (when non-zero) and engagement ("no attempts" /
 * rider count), joined with a middle dot.
 */
private fun segmentSubtitle(context: Context, s: Segment): String =
    buildList {
        // The formatted number and its unit both come from Fmt, which is given the raw metre value
        // for each.
        add("${Fmt.distance(s.distanceM)} ${Fmt.distanceUnit(s.distanceM)}")
        // A null or exactly 0.0 grade is left out of the subtitle. Otherwise it is rounded to a
        // whole percent, so 4.6 gives "5%" and -3.2 gives "-3%".
        s.avgGrade?.takeIf { it != 0.0 }?.let { add("%.0f%%".format(it)) }
        // Engagement: "no attempts" when nobody has an effort, rider count otherwise.
        add(
            if (s.efforts == 0) context.getString(R.string.leader_no_attempts)
            else context.getString(R.string.leader_riders_count, s.athletes),
        )
    }.joinToString(" · ")

/**
 * Distance, elevation gain and engagement ("no attempts" / rider count),
 * joined with a middle dot.
 */
private fun routeSubtitle(context: Context, r: RouteSummary): String =
    buildList {
        add("${Fmt.distance(r.distanceM)} ${Fmt.distanceUnit(r.distanceM)}")
        // Unlike the segment grade, elevation gain is always included, even when it is zero.
        add(context.getString(R.string.leader_elev_gain, Fmt.elevation(r.elevGainM)))
        // Engagement: "no attempts" when nobody has an effort, rider count otherwise.
        add(
            if (r.efforts == 0) context.getString(R.string.leader_no_attempts)
            else context.getString(R.string.leader_riders_count, r.athletes),
        )
    }.joinToString(" · ")
