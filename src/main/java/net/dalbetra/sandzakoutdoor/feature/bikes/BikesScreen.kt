/*
 * Lists the user's bikes and opens a bottom sheet to add or edit one. BikesScreen fetches the list
 * from ApiClient.repo on entry and again whenever the reload counter changes. A card tap sets
 * sheetBike and sheetOpen, and the top bar's add action is handed the same two states. The sheet's
 * onDone closes it and bumps the counter, which triggers the fetch again; a plain dismiss only
 * closes it.
 */
package net.dalbetra.sandzakoutdoor.feature.bikes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Bike
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.Chip
import net.dalbetra.sandzakoutdoor.ui.OverlineLabel
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** The bike types the backend takes, with their labels. */
private val bikeTypes = listOf(
    "mtb" to R.string.leader_bike_mtb,
    "road" to R.string.leader_bike_road,
    "gravel" to R.string.leader_bike_gravel,
    "ebike" to R.string.leader_bike_ebike,
)

/**
 * Screen state lives in remembered states: the last loaded list, the bike the sheet shows (null
 * for a new one), whether the sheet is open, and the reload counter.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BikesScreen(nav: NavController) {
    val colors = Theme.colors
    // Starts empty, so the empty-state text also shows while the first fetch is still running.
    val bikes = remember { mutableStateOf<List<Bike>>(emptyList()) }
    val sheetBike = remember { mutableStateOf<Bike?>(null) }
    // This is kept apart from sheetBike because a null bike already means "new bike" and cannot
    // also mean "closed".
    val sheetOpen = remember { mutableStateOf(false) }
    // Bumped by the sheet's onDone, so the list is read again after a save or delete.
    val reload = remember { mutableIntStateOf(0) }

    LaunchedEffect(reload.intValue) {
        // On failure the previous list is kept. A failed first fetch therefore leaves the
        // empty-state text rather than an error.
        bikes.value = runCatching { ApiClient.repo.listBikes() }.getOrDefault(bikes.value)
    }

    Column(Modifier.fillMaxSize().background(colors.bg)) {
        TopAppBar(
            title = { Text(stringResource(R.string.bikes_title), style = AppType.headline, color = colors.textPrimary) },
            navigationIcon = { IconButton(onClick = { nav.popBackStack() }) { BikesScreenBackIcon(colors)() } },
            actions = { with(BikesScreenAddAction(sheetBike, sheetOpen, colors)) { invoke() } },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
        )
        if (bikes.value.isEmpty()) {
            Column(
                Modifier.fillMaxSize().padding(Theme.Space.lg),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.md, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.bikes_empty_title), style = AppType.headline, color = colors.textPrimary)
                Text(stringResource(R.string.bikes_empty_body), style = AppType.body, color = colors.textSecondary)
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize().padding(horizontal = Theme.Space.lg),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
            ) {
                // Keying by bike id lets rows keep their identity when a reload reorders or
                // removes bikes.
                items(bikes.value, key = { it.id }) { bike ->
                    AppCard(Modifier.fillMaxWidth().clickable { sheetBike.value = bike; sheetOpen.value = true }) {
                        Column {
                            Text(bike.name, style = AppType.title, color = colors.textPrimary)
                            // A type not in bikeTypes falls back to its raw value, so an unknown
                            // "tandem" is shown as "tandem".
                            val type = bikeTypes.firstOrNull { it.first == bike.type }?.let { stringResource(it.second) } ?: bike.type
                            // Retired bikes get the retired label appended after a middle dot,
                            // e.g. "Road · Retired".
                            val retired = if (bike.retired) " · " + stringResource(R.string.bikes_retired) else ""
                            Text(type + retired, style = AppType.caption, color = colors.textSecondary)
                        }
                    }
                }
                item(content = bikesListEndSpacer)
            }
        }
    }

    // The sheet leaves composition when closed, so its remembered fields start fresh from the bike
    // each time it is opened.
    if (sheetOpen.value) {
        BikeSheet(sheetBike.value, onDismiss = { sheetOpen.value = false }) {
            sheetOpen.value = false
            reload.intValue++
        }
    }
}

/** Adds a bike (bike == null) or edits, retires or deletes one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BikeSheet(bike: Bike?, onDismiss: () -> Unit, onDone: () -> Unit) {
    val colors = Theme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isNew = bike == null
    // The remember calls have no key; they rely on the sheet being recomposed from scratch on each
    // opening, as noted above.
    val name = remember { mutableStateOf(bike?.name ?: "") }
    // A new bike starts on the first entry of bikeTypes, which is "mtb".
    val type = remember { mutableStateOf(bike?.type ?: bikeTypes.first().first) }
    val retired = remember { mutableStateOf(bike?.retired ?: false) }
    // busy and error are handed to both the save and the delete action, so the loading state and
    // the message are shared by the two buttons.
    val busy = remember { mutableStateOf(false) }
    val error: MutableState<String?> = remember { mutableStateOf(null) }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = colors.surface) {
        Column(
            Modifier.fillMaxWidth().padding(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
        ) {
            Text(stringResource(if (isNew) R.string.bikes_new else R.string.bikes_edit), style = AppType.headline, color = colors.textPrimary)
            OverlineLabel(stringResource(R.string.bikes_name))
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                placeholder = { Text(stringResource(R.string.bikes_name_placeholder)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OverlineLabel(stringResource(R.string.bikes_type))
            Row(horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                bikeTypes.forEach { (raw, label) ->
                    Chip(stringResource(label), selected = type.value == raw, onClick = { type.value = raw })
                }
            }
            // The retired switch exists only for an existing bike, so a new bike is always saved
            // with retired = false.
            if (!isNew) {
                // The whole row is the toggle target. The Switch has no handler of its own, so a
                // tap anywhere on the row flips the state once.
                Row(Modifier.toggleable(retired.value) { retired.value = it }, verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.bikes_retired), style = AppType.body, color = colors.textPrimary, modifier = Modifier.weight(1f))
                    Switch(checked = retired.value, onCheckedChange = null)
                }
            }
            error.value?.let { Text(it, style = AppType.caption, color = colors.danger) }
            // Save stays disabled until the name has a non-blank character, so a whitespace-only
            // name cannot be submitted.
            PrimaryButton(
                stringResource(R.string.bikes_save),
                loading = busy.value,
                enabled = name.value.isNotBlank(),
                onClick = BikeSaveAction(scope, isNew, bike, onDone, context, busy, error, name, type, retired),
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                if (!isNew) {
                    // Delete is disabled while busy so it cannot run alongside a save; it only
                    // appears for an existing bike.
                    TextButton(enabled = !busy.value, onClick = {
                        scope.launch { deleteBikeFromSheet(bike, onDone, context, busy, error) }
                    }) { Text(stringResource(R.string.bikes_delete), color = colors.danger) }
                }
                // The weighted box pushes Cancel to the end even when there is no Delete button.
                Box(Modifier.weight(1f))
                // Cancel only dismisses, so nothing is reloaded.
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.bikes_cancel), color = colors.textSecondary) }
            }
        }
    }
}
