/*
 * Builds the screen for saving a recorded or imported activity. It shows a top bar, an optional
 * track map and stat strip, a name field, a visibility choice, a place row for swims, photo and
 * friend rows, an error line and a save button. Every editable value lives in a MutableState
 * holder supplied by the caller, so the sheet only reads and writes those holders. Pickers open
 * either by setting a flag holder or by launching the photo picker, and their results reach this
 * sheet only through the same holders. Saving is handed off whole to SaveActivitySheetSave, which
 * gets the same holders so it reads the values current at click time and can set the saving, error
 * and duplicate states.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAddAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.CreateActivityPayload
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.ImportCandidate
import net.dalbetra.sandzakoutdoor.data.Place
import net.dalbetra.sandzakoutdoor.data.Settings
import net.dalbetra.sandzakoutdoor.data.UserSearchResult
import net.dalbetra.sandzakoutdoor.data.Visibility
import net.dalbetra.sandzakoutdoor.map.TrackMap
import net.dalbetra.sandzakoutdoor.ui.OverlineLabel
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.StatView
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.geometry.LatLng

/**
 * State arrives as holders rather than values because both this sheet's fields and
 * SaveActivitySheetSave must read and write the same instances. pendingId and context go to the
 * close button as well as the save call, so both can act on the pending record.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SaveActivitySheetContent(
    colors: AppColors,
    pendingId: String?,
    context: Context,
    onDismiss: () -> Unit,
    coordinates: List<LatLng>,
    fileImport: PendingFileImport?,
    payload: CreateActivityPayload,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    scope: CoroutineScope,
    isWatchImport: Boolean,
    settings: Settings,
    onCreatedId: (String) -> Unit,
    onSaved: (String) -> Unit,
    titleState: MutableState<String>,
    visibilityState: MutableState<Visibility>,
    showPlacePickerState: MutableState<Boolean>,
    selectedPlaceState: MutableState<Place?>,
    photoUrisState: MutableState<List<Uri>>,
    friendsState: MutableState<List<UserSearchResult>>,
    showFriendPickerState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
    importDuplicateState: MutableState<ImportCandidate?>
) {
    // Wrapping the save call in a local function lets the button take a plain ::onSave reference.
    // Because holders, not their values, are passed on, the save reads whatever title, visibility,
    // place, photos and friends are set at the moment of the tap.
    fun onSave() {
        SaveActivitySheetSave(
            scope = scope,
            payload = payload,
            fileImport = fileImport,
            isWatchImport = isWatchImport,
            pendingId = pendingId,
            settings = settings,
            onSaved = onSaved,
            context = context,
            onDismiss = onDismiss,
            savingState = savingState,
            errorState = errorState,
            titleState = titleState,
            visibilityState = visibilityState,
            selectedPlaceState = selectedPlaceState,
            onCreatedId = onCreatedId,
            photoUrisState = photoUrisState,
            friendsState = friendsState,
            importDuplicateState = importDuplicateState
        )
    }

    // The outer column keeps the top bar fixed while only the inner column scrolls, and it paints
    // the sheet background behind both.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Zero window insets stop the bar from adding status-bar padding of its own, so it sits
        // flush at the top of the sheet.
        TopAppBar(
            title = { SaveRideTitle(colors) },
            navigationIcon = {
                SaveActivityCloseButton(
                    pendingId = pendingId,
                    context = context,
                    onDismiss = onDismiss,
                    colors = colors
                )
            },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg)
        )
        // verticalScroll comes before imePadding and padding, so the keyboard inset and the outer
        // spacing are part of the scrolled content and the lower fields can be scrolled above the
        // keyboard. spacedBy puts the same large gap between every section below.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.lg),
            horizontalAlignment = Alignment.Start
        ) {
            // A track needs at least two points to draw a line, so with zero or one coordinate the
            // map is left out and the name field moves up. The null second argument is passed
            // through to TrackMap as is.
            if (coordinates.size >= 2) {
                TrackMap(
                    coordinates,
                    null,
                    colors.isDark,
                    Modifier
                        .fillMaxWidth()
                        .height(170.dp)
                        .clip(RoundedCornerShape(Theme.Radius.card))
                )
            }
            // The stat strip appears only when no file import is pending, so imported files are
            // saved without these summary figures on screen.
            if (fileImport == null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(Theme.Radius.chip))
                        .background(colors.surface)
                        .padding(Theme.Space.md),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Value and unit are both formatted by Fmt from the same distanceM, so the
                    // pair always describes one measurement.
                    StatView(
                        Fmt.distance(payload.distanceM),
                        Fmt.distanceUnit(payload.distanceM),
                        stringResource(R.string.record_stat_distance_long)
                    )
                    // The unit slot is empty, so the duration shows only the text Fmt.duration
                    // returns for movingS.
                    StatView(
                        Fmt.duration(payload.movingS),
                        "",
                        stringResource(R.string.record_stat_time)
                    )
                    // The unit label is the fixed string "m" beside whatever Fmt.elevation returns
                    // for elevGainM.
                    StatView(
                        Fmt.elevation(payload.elevGainM),
                        "m",
                        stringResource(R.string.record_stat_ascent)
                    )
                }
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                OverlineLabel(stringResource(R.string.record_label_name))
                // Each keystroke writes straight into titleState, and the save reads that holder,
                // so no separate copy of the name exists. singleLine stops Enter from adding line
                // breaks to the title.
                BasicTextField(
                    value = titleState.value,
                    onValueChange = { newTitle: String ->
                        titleState.value = newTitle
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = AppType.body.copy(color = colors.textPrimary),
                    singleLine = true,
                    decorationBox = { innerTextField ->
                        NameFieldDecoration(
                            colors = colors,
                            titleState = titleState,
                            innerTextField = innerTextField
                        )
                    }
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                OverlineLabel(stringResource(R.string.record_label_visibility))
                // VisibilityOptions is declared on SingleChoiceSegmentedButtonRowScope, so it can
                // only be called inside this row, which supplies the scope that SegmentedButton
                // needs.
                SingleChoiceSegmentedButtonRow(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    VisibilityOptions(
                        colors = colors,
                        visibilityState = visibilityState
                    )
                }
            }
            // Swims can be tagged with a place instead of a map track
            if (payload.sport == "swim") {
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    OverlineLabel(stringResource(R.string.record_place_label))
                    // A tap only sets showPlacePickerState to true. Nothing in this file shows a
                    // picker, clears the flag or writes selectedPlaceState; the row simply shows
                    // whatever place that holder holds.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(colors.surface)
                            .clickable(onClick = { showPlacePickerState.value = true })
                            .padding(Theme.Space.md),
                        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Place,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = colors.textPrimary
                        )
                        // While no place is chosen, selectedPlaceState is null and the elvis
                        // operator falls back to the pick prompt. Once a place is set, its name
                        // replaces the prompt.
                        Text(
                            text = selectedPlaceState.value?.name
                                ?: stringResource(R.string.record_place_pick),
                            color = colors.textPrimary,
                            style = AppType.body,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
            // The whole row is the tap target. It launches the system photo picker limited to
            // images, and the picked URIs come back through the launcher's own callback, not
            // through this row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(Theme.Radius.chip))
                    .background(colors.surface)
                    .clickable(onClick = {
                        photoPicker.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                    })
                    .padding(Theme.Space.md),
                horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.PhotoLibrary,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = colors.textPrimary
                )
                // The label depends only on how many URIs photoUrisState holds, so the chosen
                // images are not previewed here.
                Text(
                    text = if (photoUrisState.value.isEmpty()) {
                        stringResource(R.string.record_add_photos)
                    } else {
                        // The count fills the string resource's format argument. For example,
                        // three chosen URIs pass 3 into record_photos_selected.
                        stringResource(R.string.record_photos_selected, photoUrisState.value.size)
                    },
                    color = colors.textPrimary,
                    style = AppType.body,
                    modifier = Modifier.weight(1f)
                )
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                horizontalAlignment = Alignment.Start
            ) {
                // Tagged friends are listed above the button as one caption, their display names
                // joined by ", ". Two friends named A and B show as "A, B", and an empty list
                // hides the caption entirely.
                if (friendsState.value.isNotEmpty()) {
                    Text(
                        text = friendsState.value.joinToString(", ") { it.displayName },
                        color = colors.textSecondary,
                        style = AppType.caption
                    )
                }
                // Like the place row, this row only raises showFriendPickerState. The list it
                // shows is read back from friendsState on the next recomposition.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(Theme.Radius.chip))
                        .background(colors.surface)
                        .clickable(onClick = { showFriendPickerState.value = true })
                        .padding(Theme.Space.md),
                    horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Filled.PersonAddAlt,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = colors.textPrimary
                    )
                    Text(
                        text = stringResource(R.string.record_tag_friends),
                        color = colors.textPrimary,
                        style = AppType.body,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // The message appears only while errorState is non-null. The same holder is passed to
            // SaveActivitySheetSave, so it can set the message the sheet displays.
            errorState.value?.let { error ->
                Text(
                    text = error,
                    color = colors.danger,
                    style = AppType.caption
                )
            }
            // loading mirrors savingState, so the button reflects a save in progress only while
            // SaveActivitySheetSave keeps that holder true.
            PrimaryButton(
                title = stringResource(R.string.record_save_ride),
                loading = savingState.value,
                onClick = ::onSave
            )
            // This spacer adds a final gap after the button, on top of the spacing between
            // sections, so the button does not end flush with the scrolled content's bottom edge.
            Spacer(modifier = Modifier.height(Theme.Space.lg))
        }
    }
}

/** The name field's frame, with the placeholder while the name is empty. */
@Composable
private fun NameFieldDecoration(colors: AppColors, titleState: MutableState<String>, innerTextField: @Composable () -> Unit) {
    // The placeholder and the inner field are stacked in the same Box. The placeholder is drawn
    // first so the text field lies above it, and it drops out as soon as titleState holds one
    // character.
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(Theme.Radius.chip)).background(colors.surface).padding(Theme.Space.md)) {
        if (titleState.value.isEmpty()) Text(stringResource(R.string.record_name_placeholder), color = colors.textTertiary, style = AppType.body)
        innerTextField()
    }
}

/** One segment per visibility tier; the chosen one is selected. */
@Composable
private fun SingleChoiceSegmentedButtonRowScope.VisibilityOptions(colors: AppColors, visibilityState: MutableState<Visibility>) {
    // Segments follow the declaration order of Visibility.entries. itemShape receives each index
    // and the total count, so the first and last segments get the row's outer corners and the
    // middle ones stay square; a tap stores that entry in visibilityState.
    Visibility.entries.forEachIndexed { i, v ->
        SegmentedButton(
            selected = visibilityState.value == v,
            onClick = { visibilityState.value = v },
            shape = SegmentedButtonDefaults.itemShape(i, Visibility.entries.size),
            colors = SegmentedButtonDefaults.colors(activeContainerColor = colors.accent, activeContentColor = colors.onAccent),
        ) { Text(stringResource(v.labelRes)) }
    }
}

