/*
 * Builds a scrollable form for proposing a new place, where the location comes from a map panned
 * under a fixed pin and the user adds a name, a category, an optional description and up to five
 * photos. Each value lives in a remembered MutableState, and the holder objects, not their values,
 * are handed to savePlace, so that call reads the form as it stands when submitted. The submit
 * button first checks the name, then runs savePlace in a coroutine, and switches to a close action
 * once submitted reads true. LabeledField gives every input the same caption and bordered
 * container.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.PlaceCategory
import net.dalbetra.sandzakoutdoor.map.PickLocationMap
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import org.maplibre.android.geometry.LatLng

/**
 * Keeps both the State holder and a delegated var for most fields: the var serves the UI code,
 * while the holder is what savePlace receives. catMenu only drives the dropdown and is never
 * passed on.
 */
@Composable
fun AddPlaceSheet(onDismiss: () -> Unit) {
    val c = Theme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starting map center, used until PickLocationMap reports a center through onCenterChanged.
    val centerState = remember { mutableStateOf(LatLng(43.050, 20.300)) }
    var center by centerState
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val categoryState = remember { mutableStateOf(PlaceCategory.VIEWPOINT) }
    var category by categoryState
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val submittedState = remember { mutableStateOf(false) }
    var submitted by submittedState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    var catMenu by remember { mutableStateOf(false) }
    val descriptionState = remember { mutableStateOf("") }
    var description by descriptionState
    val photosState = remember { mutableStateOf<List<Uri>>(emptyList()) }
    var photos by photosState

    // Each pick is capped at 5 by the contract. The result is added after the photos already held,
    // duplicates are dropped, then the list is cut to 5. Example: 3 held, 4 picked with one
    // already held gives 7, then 6 distinct, then the 3 old plus the first 2 new. A cancelled pick
    // returns an empty list, which leaves photos unchanged.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(5)
    ) { uris ->
        if (uris.isNotEmpty()) photos = (photos + uris).distinct().take(5)
    }

    // imePadding and the paddings come after verticalScroll, so they pad the scrolled content
    // itself, letting the last fields and the button scroll clear of the keyboard and the
    // navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = Theme.Space.lg)
            .navigationBarsPadding()
            .padding(bottom = Theme.Space.lg),
        verticalArrangement = Arrangement.spacedBy(Theme.Space.lg),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.place_add), color = c.textPrimary, style = AppType.headline, modifier = Modifier.padding(top = Theme.Space.sm))

        // Map area with a fixed center pin (the map pans under it).
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(260.dp)
                .clip(RoundedCornerShape(Theme.Radius.card)),
            contentAlignment = Alignment.Center,
        ) {
            // Every pan writes the new center into centerState, and that value is what savePlace
            // later reads as the chosen location.
            PickLocationMap(onCenterChanged = { center = it }, isDark = c.isDark, modifier = Modifier.fillMaxWidth().height(260.dp))
            // The pin's tip sits at the bottom-center; offset so the tip is on the map center.
            Icon(
                imageVector = Icons.Filled.Place,
                contentDescription = null,
                tint = Theme.category(category.raw),
                modifier = Modifier.size(36.dp).offset(y = (-18).dp),
            )
        }
        // Hint text shown under the map.
        Text(stringResource(R.string.place_center_pin_hint), color = c.textTertiary, style = AppType.caption)

        LabeledField(stringResource(R.string.place_name_label)) {
            // The placeholder is drawn before inner(), so the typed text and cursor render on top.
            // It is shown only while name is empty.
            BasicTextField(
                value = name,
                onValueChange = { name = it },
                singleLine = true,
                textStyle = AppType.body.copy(color = c.textPrimary),
                cursorBrush = SolidColor(c.primary),
                decorationBox = { inner ->
                    if (name.isEmpty()) Text(stringResource(R.string.place_name_placeholder), color = c.textTertiary, style = AppType.body)
                    inner()
                },
                modifier = Modifier.fillMaxWidth().padding(14.dp),
            )
        }

        LabeledField(stringResource(R.string.place_category_label)) {
            // The Box anchors the DropdownMenu to the category row, so the menu opens at that row.
            Box {
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { catMenu = true }.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Falls back to the category's raw value when it has no label resource. The
                    // pin tint above also follows this category.
                    Text(category.labelRes?.let { stringResource(it) } ?: category.raw, color = c.textPrimary, style = AppType.body)
                    Icon(Icons.Filled.ArrowDropDown, contentDescription = null, tint = c.textSecondary)
                }
                DropdownMenu(expanded = catMenu, onDismissRequest = { catMenu = false }) {
                    // The choices come from PlaceCategory.exploreFilters. Picking one sets the
                    // category and closes the menu in the same click.
                    PlaceCategory.exploreFilters.forEach { cat ->
                        DropdownMenuItem(
                            text = { Text(cat.labelRes?.let { stringResource(it) } ?: cat.raw) },
                            onClick = { category = cat; catMenu = false },
                        )
                    }
                }
            }
        }

        // Optional free-text description.
        LabeledField(stringResource(R.string.place_description_label)) {
            // All container and indicator colors are transparent, so LabeledField's surface and
            // border are the only frame the field shows. It grows from 2 to 4 lines before
            // scrolling inside.
            TextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = AppType.body,
                placeholder = {
                    Text(
                        stringResource(R.string.place_description_placeholder),
                        color = c.textTertiary,
                        style = AppType.body,
                    )
                },
                maxLines = 4,
                minLines = 2,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = c.textPrimary,
                    unfocusedTextColor = c.textPrimary,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                ),
            )
        }

        // Optional photos (up to 5).
        LabeledField(stringResource(R.string.place_photos_label)) {
            // The thumbnail row appears only once a photo is chosen. Below it, the add link stays
            // visible.
            Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (photos.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(photos) { uri ->
                            Box(modifier = Modifier.size(72.dp).clip(RoundedCornerShape(Theme.Radius.chip))) {
                                // Coil loads each picked content Uri straight from the picker
                                // result and crops it to fill the 72dp square.
                                AsyncImage(
                                    model = uri,
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.matchParentSize(),
                                )
                                // The remove badge drops every entry equal to this Uri. Because
                                // the picker callback keeps the list distinct, this removes
                                // exactly one thumbnail.
                                Box(
                                    contentAlignment = Alignment.Center,
                                    modifier = Modifier.align(Alignment.TopEnd).size(22.dp).background(Color.Black.copy(alpha = 0.55f), CircleShape)
                                        .clickable { photos = photos.filterNot { it == uri } },
                                ) {
                                    Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White, modifier = Modifier.size(14.dp))
                                }
                            }
                        }
                    }
                }
                Row(
                    modifier = Modifier.clickable {
                        // Requests images only. The result reaches the callback defined with
                        // rememberLauncherForActivityResult above.
                        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.AddPhotoAlternate, contentDescription = null, tint = c.primary)
                    Spacer(Modifier.width(8.dp))
                    // The link text switches to the add-more string once at least one photo is
                    // held.
                    Text(
                        if (photos.isEmpty()) stringResource(R.string.place_photos_add) else stringResource(R.string.place_photos_add_more),
                        color = c.primary,
                        style = AppType.body,
                    )
                }
            }
        }

        // Shows the last error, either the missing-name message set here or whatever savePlace
        // leaves in errorState. Each new save attempt clears it first.
        error?.let { Text(it, color = c.danger, style = AppType.caption) }
        // While submitted reads true, a confirmation line is shown and the button closes the sheet
        // instead of saving again.
        if (submitted) {
            Text(stringResource(R.string.place_submitted_for_review), color = c.primary, style = AppType.caption)
        }

        // enabled = !saving blocks a second tap while a save is running.
        PrimaryButton(
            title = stringResource(if (submitted) R.string.place_close else R.string.place_add),
            loading = saving,
            enabled = !saving,
            onClick = {
                if (submitted) { onDismiss(); return@PrimaryButton }
                if (name.isBlank()) { error = context.getString(R.string.place_enter_name); return@PrimaryButton }
                scope.launch {
                    // The busy flag is set and the old error cleared before the suspending save,
                    // so the spinner shows and a stale message disappears during the call.
                    saving = true
                    error = null
                    // Passes the holders themselves, so savePlace sees the current values,
                    // including centerState from the map and photosState from the picker.
                    savePlace(context, savingState, errorState, nameState, categoryState, descriptionState, centerState, photosState, submittedState)
                    saving = false
                    // Checked after the call returns, so name, description and photos are cleared
                    // only when submittedState reads true. The category and map center are kept.
                    if (submitted) { name = ""; description = ""; photos = emptyList() }
                }
            },
        )
    }
}

/**
 * Shared wrapper for every input: an uppercased caption with a 6dp gap above a full-width,
 * rounded, bordered surface holding the given content.
 */
@Composable
private fun LabeledField(label: String, content: @Composable () -> Unit) {
    val c = Theme.colors
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label.uppercase(), color = c.textTertiary, style = AppType.overline)
        // The clip comes before the background, and the border uses the same chip radius, so the
        // fill and the 1dp outline share one rounded outline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Theme.Radius.chip))
                .background(c.surface)
                .border(1.dp, c.stroke, RoundedCornerShape(Theme.Radius.chip)),
        ) { content() }
    }
}
