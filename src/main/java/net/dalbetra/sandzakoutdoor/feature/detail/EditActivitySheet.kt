/*
 * Shows a scrolling Compose editor for one activity's name, description, visibility, bike and
 * photos, seeded from an ActivityDetail. Each editable value lives in a remembered state holder.
 * Those holders are handed to the upload, delete and save helpers, so the helpers see the latest
 * edits and can report busy, loading and error back to this screen. The bike list is fetched once
 * when the sheet first composes. Field and FieldBox give every section the same caption and framed
 * look, and transparentFieldColors lets a text field sit inside a FieldBox without drawing its own
 * background.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityDetail
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Bike
import net.dalbetra.sandzakoutdoor.data.Visibility
import net.dalbetra.sandzakoutdoor.ui.Chip
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.sportIcon
import net.dalbetra.sandzakoutdoor.ui.visibilityIcon
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Edit an activity's metadata — name, description, visibility, bike — plus
 * its photo gallery (add by upload, delete in place). The whole editor
 * scrolls vertically.
 */
@Composable
fun EditActivitySheet(detail: ActivityDetail, onDone: () -> Unit, onDismiss: () -> Unit) {
    // Theme colors are read once per composition and reused by every section below, including the
    // cancel label and the text fields.
    val colors = Theme.colors
    // Click handlers and the picker callback launch their suspend work in this scope; Compose
    // cancels it when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    // The context goes to the upload and save helpers, which run outside composition and cannot
    // read LocalContext themselves.
    val ctx = LocalContext.current

    // These states are seeded from detail only on first composition. remember has no key, so a new
    // detail passed in later does not reset what the user has typed.
    // The field, photo and save helpers take these as states, so each is held as a state and read
    // here through a delegate.
    val nameState = remember { mutableStateOf(detail.title) }
    val name by nameState
    val descriptionState = remember { mutableStateOf(detail.description ?: "") }
    // If Visibility.from cannot map the stored value and returns null, the editor starts on
    // FOLLOWERS, so one chip is always selected.
    val visibilityState = remember { mutableStateOf(Visibility.from(detail.visibility) ?: Visibility.FOLLOWERS) }
    var visibility by visibilityState
    val selectedBikeIdState = remember { mutableStateOf(detail.bikeId) }
    var selectedBikeId by selectedBikeIdState
    // Bikes are only used to draw chips and are never passed to a helper, so a plain delegated
    // state is enough. Until the fetch returns, the picker shows only the None chip.
    var bikes by remember { mutableStateOf<List<Bike>>(emptyList()) }
    val isLoadingState = remember { mutableStateOf(false) }
    val isLoading by isLoadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState

    // Photo editing — a local copy of the gallery, updated as photos are
    // added or removed.
    val photosState = remember { mutableStateOf(detail.photos) }
    val photos by photosState
    val photoBusyState = remember { mutableStateOf(false) }
    val photoBusy by photoBusyState

    // The launcher must be registered during composition, so it is created here. Tapping the add
    // tile only launches it.
    val photoPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        uri?.let {
            scope.launch {
                // The gallery grows only after the upload and the attach both succeed. The busy
                // flag is raised and lowered by the upload.
                uploadEditActivityPhoto(ctx, it, detail, photoBusyState, errorState, photosState)
            }
        }
    }

    // Fetch the user's bikes when the editor opens; retired bikes stay out
    // of the picker.
    LaunchedEffect(Unit) {
        // Any failure from listBikes becomes an empty list, so the editor still opens with just
        // the None chip and no error is shown. If the activity's current bike is retired, it gets
        // no chip, but its id stays in selectedBikeId until the user taps another chip.
        bikes = runCatching { ApiClient.repo.listBikes() }.getOrDefault(emptyList()).filter { !it.retired }
    }

    // Padding is applied inside the scroll modifier, so the side and bottom insets scroll along
    // with the content rather than framing it.
    Column(
        Modifier
            .fillMaxWidth()
            // Scroll the whole editor so every field stays reachable.
            .verticalScroll(rememberScrollState())
            // When a text field opens the keyboard, pad the sheet up so the
            // Save button and the focused field stay reachable above it.
            .imePadding()
            .padding(horizontal = Theme.Space.lg)
            .navigationBarsPadding()
            .padding(bottom = Theme.Space.lg),
        verticalArrangement = Arrangement.spacedBy(Theme.Space.lg),
    ) {
        Row(Modifier.fillMaxWidth().padding(top = Theme.Space.sm), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.edit_activity_title), style = AppType.headline, modifier = Modifier.weight(1f), color = colors.textPrimary)
            // Cancel calls onDismiss directly. The typed values are not saved, so nothing from
            // this sheet reaches the server.
            TextButton(onClick = onDismiss) { EditActivityCancelLabel(colors)(this) }
        }

        Field(stringResource(R.string.edit_field_name)) {
            // The name field is given the state holder itself, so its edits land in nameState.
            // That same holder is what the Save button's enabled check and saveEditActivity read.
            FieldBox { EditActivityNameField(nameState, colors)() }
        }
        Field(stringResource(R.string.edit_field_description)) {
            FieldBox { EditActivityDescriptionField(descriptionState, colors)() }
        }
        Field(stringResource(R.string.edit_field_visibility)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip is drawn per Visibility entry, in declaration order. Tapping a chip
                // writes visibilityState, which the save helper reads.
                Visibility.entries.forEach { v ->
                    Chip(stringResource(v.labelRes), visibility == v, colors.primary, visibilityIcon(v)) { visibility = v }
                }
            }
        }
        Field(stringResource(R.string.edit_field_bike)) {
            val scroll = rememberScrollState()
            Row(
                Modifier.horizontalScroll(scroll),
                horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // The None chip is selected whenever selectedBikeId is null, and tapping it clears
                // any bike.
                Chip(stringResource(R.string.edit_bike_none), selectedBikeId == null, colors.primary) { selectedBikeId = null }
                bikes.forEach { bike ->
                    Chip(bike.name, selectedBikeId == bike.id, colors.primary, sportIcon("mtb")) { selectedBikeId = bike.id }
                }
            }
        }

        // Photos — scroll horizontally; the add tile opens the system photo
        // picker; each photo carries a delete button.
        Field(stringResource(R.string.edit_field_photos)) {
            val scroll = rememberScrollState()
            Row(
                Modifier.horizontalScroll(scroll),
                horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Tiles are drawn from the local photosState copy, so adding or removing a photo
                // redraws the row without reloading detail.
                photos.forEach { photo ->
                    Box(contentAlignment = Alignment.TopStart) {
                        AsyncImage(
                            model = photo.url,
                            contentDescription = null,
                            modifier = Modifier
                                .size(84.dp)
                                .clip(RoundedCornerShape(Theme.Radius.chip))
                                .background(colors.surface),
                            contentScale = ContentScale.Crop,
                        )
                        // Delete button, no confirmation dialog.
                        Box(
                            modifier = Modifier
                                .padding(4.dp)
                                .size(22.dp)
                                .clip(CircleShape)
                                .background(Color.Black.copy(alpha = 0.55f))
                                .align(Alignment.TopEnd)
                                .clickable { scope.launch { deletePhoto(detail, photo, photosState, errorState) } },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White, modifier = Modifier.size(15.dp))
                        }
                    }
                }
                // The add tile always sits after the last photo. It has the same 84 dp size and
                // rounded shape, so it lines up with the thumbnails.
                Box(
                    modifier = Modifier
                        .size(84.dp)
                        .clip(RoundedCornerShape(Theme.Radius.chip))
                        .background(colors.surface)
                        .border(1.dp, colors.stroke, RoundedCornerShape(Theme.Radius.chip))
                        .clickable(enabled = !photoBusy) {
                            // ImageOnly limits the system picker to images, so videos cannot be
                            // chosen.
                            photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // While busy, the plus icon is swapped for a small spinner in the same spot,
                    // so the tile keeps its size.
                    if (photoBusy) {
                        CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp, color = colors.textSecondary)
                    } else {
                        Icon(Icons.Filled.Add, contentDescription = null, tint = colors.textSecondary)
                    }
                }
            }
        }

        // One shared message slot collects errors written through errorState by the upload, delete
        // and save helpers. It appears just above Save whenever it is not null.
        error?.let { Text(it, color = colors.danger, style = AppType.caption) }

        // The label is resolved here in composable scope because stringResource cannot be called
        // inside the onClick lambda.
        val saveLabel = stringResource(R.string.edit_save)
        PrimaryButton(
            title = saveLabel,
            enabled = !isLoading && name.trim().isNotEmpty(),
            loading = isLoading,
            onClick = {
                scope.launch {
                    // The holders are passed rather than their values, so the helper reads the
                    // edits made up to the tap and can toggle isLoadingState and errorState
                    // itself.
                    saveEditActivity(detail, onDone, ctx, isLoadingState, errorState, nameState, descriptionState, visibilityState, selectedBikeIdState)
                }
            },
        )
    }
}

/** Labelled editor section: an uppercase caption above its content. */
@Composable
private fun Field(label: String, content: @Composable () -> Unit) {
    val colors = Theme.colors
    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm), horizontalAlignment = Alignment.Start) {
        // Kotlin's uppercase() uses the invariant locale, so "Name" becomes "NAME" on every
        // device. The extra 0.5 sp letter spacing is layered on top of the overline style.
        Text(label.uppercase(), style = AppType.overline.copy(letterSpacing = 0.5.sp), color = colors.textTertiary)
        // Content is placed below the caption and spaced by Theme.Space.sm. Callers pass either a
        // FieldBox or a chip row.
        content()
    }
}

/** A rounded, bordered container for one editor field. */
@Composable
private fun FieldBox(content: @Composable () -> Unit) {
    val colors = Theme.colors
    // The clip comes before the background, so the surface fill follows the rounded corners. The
    // border uses the same chip radius, so the stroke outlines the clipped shape exactly.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(colors.surface)
            .border(1.dp, colors.stroke, RoundedCornerShape(Theme.Radius.chip)),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

/** Text-field colors with transparent containers and indicators, so the field blends into its [FieldBox]. */
@Composable
internal fun transparentFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedTextColor = Theme.colors.textPrimary,
    unfocusedTextColor = Theme.colors.textPrimary,
    focusedContainerColor = Color.Transparent,
    unfocusedContainerColor = Color.Transparent,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
)
