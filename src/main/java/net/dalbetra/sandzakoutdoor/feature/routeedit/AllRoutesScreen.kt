/*
 * Shows every route returned by the repository for the "all" scope as a scrollable list. The
 * screen keeps one piece of state, a nullable list: null means the request is still running, empty
 * means nothing came back or the request failed, and anything else is drawn as rows. The request
 * runs once, when the screen enters composition. Tapping a row opens the board screen for that
 * route, and the back arrow pops the navigation stack.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.RouteStatus
import net.dalbetra.sandzakoutdoor.data.RouteSummary
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Entry composable for the screen. It owns the loading state and the navigation, and leaves the
 * drawing of each row to RouteRow.
 */
@Composable
fun AllRoutesScreen(nav: NavController) {
    val c = Theme.colors
    // null while loading; a failed request shows as an empty list.
    val routes = remember { mutableStateOf<List<RouteSummary>?>(null) }
    // The Unit key starts the load only once per entry into composition, not again on
    // recomposition. Any exception from the request becomes an empty list, so the spinner never
    // stays up after a failure.
    LaunchedEffect(Unit) {
        routes.value = runCatching {
            ApiClient.repo.listRoutes(scope = "all")
        }.getOrDefault(emptyList())
    }

    Scaffold(
        containerColor = c.bg,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.profile_all_routes), style = AppType.headline, color = c.textPrimary) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = c.textPrimary)
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.surface),
            )
        },
    ) { pad ->
        val list = routes.value
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The order of the checks matters: null has to be tested before isEmpty, so the
            // loading state is never shown as "no routes".
            if (list == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = c.accent)
                }
            } else if (list.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.all_routes_empty), color = c.textSecondary, style = AppType.body)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = Theme.Space.lg),
                    contentPadding = PaddingValues(vertical = Theme.Space.lg),
                    verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                ) {
                    // Keying the items by route id keeps each row's identity stable when the list
                    // changes, so it is not tied to the row's position.
                    items(list, key = { it.id }) { r ->
                        RouteRow(r) {
                            // The board route is built from the literal "route" kind plus the
                            // route's id and name.
                            nav.navigate(Routes.board("route", r.id, r.name))
                        }
                    }
                }
            }
        }
    }
}

/**
 * One tappable card. It shows the name, then distance and elevation gain, then the status label
 * and a chevron; the text column takes the leftover width.
 */
@Composable
private fun RouteRow(r: RouteSummary, onClick: () -> Unit) {
    val c = Theme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(c.surface)
            .clickable(onClick = onClick)
            .padding(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
    ) {
        Column(Modifier.weight(1f)) {
            Text(r.name, style = AppType.headline, color = c.textPrimary)
            // Metres are turned into kilometres with one decimal, and the gain is rounded to whole
            // metres. For example, 12345 and 850.4 give "12.3 km · 850 m". The default locale sets
            // the decimal separator.
            Text(
                "%.1f km · %.0f m".format(r.distanceM / 1000.0, r.elevGainM),
                style = AppType.caption, color = c.textTertiary,
            )
        }
        Text(statusLabel(r.status), style = AppType.caption, color = c.textSecondary)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = c.textTertiary)
    }
}

/**
 * If RouteStatus.from recognises the code, its localised label is used. Otherwise the raw code is
 * shown, and a null code gives an empty string.
 */
@Composable
private fun statusLabel(s: String?): String = RouteStatus.from(s)?.let { stringResource(it.labelRes) } ?: s ?: ""
