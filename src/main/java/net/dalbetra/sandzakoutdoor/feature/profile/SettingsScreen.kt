/*
 * Builds the settings screen as one Compose function that reads and writes profile data through
 * ApiClient.repo and local preferences through App.instance.settings. On first composition it
 * fetches the signed-in user's profile, and only after that fetch succeeds does the save button
 * turn on. Avatar upload, avatar removal, saving and account deletion each run in the screen's
 * coroutine scope while a boolean flag drives a spinner or overlay. Appearance, language, terrain
 * cue and lock screen choices are written to settings as soon as they are tapped, with no save
 * step, and the cue and lock screen controls are gated by session.can checks. squareJpeg prepares
 * picked images before upload, and ProBadge marks gated controls.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.health.connect.client.HealthConnectClient
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.AppAppearance
import net.dalbetra.sandzakoutdoor.data.LocaleManager
import net.dalbetra.sandzakoutdoor.record.FollowCueMode
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.InitialAvatar
import net.dalbetra.sandzakoutdoor.ui.OverlineLabel
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * All screen state is held with remember, not rememberSaveable, so it is lost when the composable
 * leaves composition; on a fresh entry the fields start empty and the profile is fetched again.
 * nav is used only to pop back from the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(nav: NavController) {
    val colors = Theme.colors
    val scope = rememberCoroutineScope()
    // session supplies the current user, the feature checks and logout. It is read from the app
    // instance rather than passed in.
    val session = App.instance.session
    // context is used for string lookups inside coroutines, the content resolver, Activity
    // recreation and launching Health Connect settings.
    val context = LocalContext.current

    // Collected with lifecycle awareness, so the segmented appearance row redraws from whatever
    // value the settings flow last emitted while the screen is started.
    val appearance by App.instance.settings.appearance.collectAsStateWithLifecycle()
    var displayName by remember { mutableStateOf("") }
    var bio by remember { mutableStateOf("") }
    var avatarUrl by remember { mutableStateOf<String?>(null) }
    // This flag is shared by upload and removal; while it is true an overlay with a spinner covers
    // the avatar.
    var uploadingAvatar by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    // One message line reports load, save, upload and delete results, and null hides it.
    var message by remember { mutableStateOf<String?>(null) }
    // Set once the stored profile has come: saving before then would blank it.
    var profileLoaded by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    // Seeded once from the stored raw setting via FollowCueMode.from. Later picks update both this
    // state and the stored value together.
    var cueMode by remember { mutableStateOf(FollowCueMode.from(App.instance.settings.followCueMode)) }
    var cueExpanded by remember { mutableStateOf(false) }
    // These are local copies of stored preferences, so the switch and language row redraw as soon
    // as they are tapped.
    var liveSurface by remember { mutableStateOf(App.instance.settings.followLiveSurface) }
    var appLanguage by remember { mutableStateOf(App.instance.settings.appLanguage) }
    // Checked on every recomposition. When false, the cue dropdown and lock screen switch are
    // disabled and a PRO badge appears beside them.
    val canVoice = session.can("voice")
    val canLive = session.can("liveactivity")

    // Runs once when the screen enters composition. With no signed-in user it returns early,
    // leaving profileLoaded false so the save button stays off, and no message is shown.
    LaunchedEffect(Unit) {
        val username = session.user.value?.username ?: return@LaunchedEffect
        // runCatching turns any exception from getUser into null, so a network error and a missing
        // profile take the same path.
        val profile = runCatching { ApiClient.repo.getUser(username) }.getOrNull()
        // A failed fetch shows an error and keeps Save profile off, so the empty fields are never
        // saved over the stored name and bio.
        if (profile == null) { message = context.getString(R.string.settings_error); return@LaunchedEffect }
        // No suspension point lies between this flag and the field assignments below, so
        // recomposition sees the loaded flag and the filled fields together.
        profileLoaded = true
        displayName = profile?.displayName ?: ""
        bio = profile?.bio ?: ""
        // A blank URL counts as no avatar, so the initials placeholder shows instead of an empty
        // image.
        avatarUrl = profile?.avatarUrl?.takeIf { it.isNotBlank() }
    }

    // The result callback receives null when the user backs out of the picker, which ends it with
    // no change.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The work runs in the screen's scope, so it is cancelled if the screen leaves composition
        // mid-upload.
        scope.launch {
            // Set before the file read, so the overlay covers both the resize on IO and the
            // network upload.
            uploadingAvatar = true
            // Reading and resizing happen on the IO dispatcher. A null stream, an undecodable
            // image or any thrown exception all end up as a null jpeg.
            val jpeg = withContext(Dispatchers.IO) {
                runCatching {
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        squareJpeg(input.readBytes(), 512)
                    }
                }.getOrNull()
            }
            // When jpeg is null the upload is skipped and no message is set, so an unreadable file
            // leaves the screen unchanged apart from the brief overlay.
            if (jpeg != null) {
                // uploadPhoto returns the new URL, which also passes it to updateAvatar. If either
                // call throws, url is null, so the new avatar is shown only after both calls
                // succeed.
                val url = runCatching {
                    ApiClient.repo.uploadPhoto(jpeg, "avatar.jpg", "image/jpeg", "avatar")
                        .also { ApiClient.repo.updateAvatar(it) }
                }.getOrNull()
                // On an upload failure the previous avatarUrl stays and the message line tells.
                if (url != null) avatarUrl = url else message = context.getString(R.string.settings_error)
            }
            // Reached on every path, including a failed read or upload, so the overlay always
            // clears once the coroutine finishes normally.
            uploadingAvatar = false
        }
    }

    // Opens the system photo picker restricted to images.
    fun pickAvatar() {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    // The top bar sits outside the scrolling column, so it stays fixed while the cards scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg)
    ) {
        // The zero WindowInsets stop the bar from adding status-bar padding of its own. Its
        // container color matches the screen background.
        TopAppBar(
            title = {
                Text(
                    text = stringResource(R.string.settings_title),
                    style = AppType.headline,
                    color = colors.textPrimary
                )
            },
            navigationIcon = {
                IconButton(onClick = { nav.popBackStack() }) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = colors.textPrimary
                    )
                }
            },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg)
        )

        // imePadding after verticalScroll shrinks the scrollable area above the soft keyboard, so
        // the name and bio fields can be scrolled into view while typing.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.lg)
        ) {
            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                    OverlineLabel(stringResource(R.string.settings_profile))
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)
                    ) {
                        // The 96 dp box layers the round avatar with a camera badge pinned to its
                        // bottom-end corner. The avatar, the badge and the caption below all open
                        // the same picker.
                        Box(modifier = Modifier.size(96.dp)) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(CircleShape)
                                    .clickable { pickAvatar() },
                                contentAlignment = Alignment.Center
                            ) {
                                // Copied to a local val so the null check can smart-cast, because
                                // avatarUrl is a delegated var and Kotlin cannot smart-cast it
                                // directly.
                                val url = avatarUrl
                                if (url != null) {
                                    AsyncImage(
                                        model = url,
                                        contentDescription = null,
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier.fillMaxSize()
                                    )
                                } else {
                                    // With no avatar, InitialAvatar receives the typed display
                                    // name, or a fixed one-letter string while the name is blank,
                                    // at size 96 to match the box.
                                    InitialAvatar(displayName.ifBlank { "K" }, 96)
                                }
                                // Drawn last inside the clipped circle, so the 40% black wash and
                                // spinner sit over either the image or the initials.
                                if (uploadingAvatar) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .background(Color.Black.copy(alpha = 0.4f)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(24.dp),
                                            color = colors.accent,
                                            strokeWidth = 2.dp
                                        )
                                    }
                                }
                            }
                            // Declared after the circle so it draws on top and overlaps the avatar
                            // edge. The 2 dp border in the background color separates it from the
                            // image.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .size(28.dp)
                                    .clip(CircleShape)
                                    .background(colors.accent)
                                    .border(2.dp, colors.bg, CircleShape)
                                    .clickable { pickAvatar() },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    Icons.Filled.PhotoCamera,
                                    contentDescription = null,
                                    tint = colors.onAccent,
                                    modifier = Modifier.size(15.dp)
                                )
                            }
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(Theme.Space.lg)
                        ) {
                            // The label switches between change and add depending on whether an
                            // avatar URL is set.
                            Text(
                                text = if (avatarUrl != null) stringResource(R.string.settings_change_photo)
                                else stringResource(R.string.settings_add_photo),
                                color = colors.primary,
                                style = AppType.caption,
                                modifier = Modifier.clickable { pickAvatar() }
                            )
                            // Remove is offered only while an avatar exists.
                            if (avatarUrl != null) {
                                Text(
                                    text = stringResource(R.string.settings_remove_photo),
                                    color = colors.danger,
                                    style = AppType.caption,
                                    modifier = Modifier.clickable {
                                        // Removal reuses the upload overlay flag. The avatar is
                                        // cleared only when removeAvatar succeeds, and failures
                                        // are silent.
                                        scope.launch {
                                            uploadingAvatar = true
                                            runCatching { ApiClient.repo.removeAvatar() }
                                                .onSuccess { avatarUrl = null }
                                            uploadingAvatar = false
                                        }
                                    }
                                )
                            }
                        }
                    }
                    OverlineLabel(stringResource(R.string.settings_name))
                    // The name field is single-line; the bio field below has no such limit and can
                    // wrap to several lines.
                    OutlinedTextField(
                        value = displayName,
                        onValueChange = { displayName = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    OverlineLabel(stringResource(R.string.settings_bio))
                    OutlinedTextField(
                        value = bio,
                        onValueChange = { bio = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Acts as the save button. It is enabled only after the profile has loaded and
                    // while no save is running, so neither a tap before loading nor a second tap
                    // during a save reaches updateProfile.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(colors.accent)
                            .clickable(enabled = !saving && profileLoaded) {
                                // Set in the click handler itself, before launch, so the button
                                // disables at once instead of waiting for the coroutine to start.
                                saving = true
                                scope.launch {
                                    // Clearing first hides the previous result while the request
                                    // runs.
                                    message = null
                                    // fold maps success to the localized saved text and failure to
                                    // the exception's own message text, not to a string resource.
                                    message = runCatching { ApiClient.repo.updateProfile(displayName, bio) }
                                        .fold(
                                            onSuccess = { context.getString(R.string.settings_profile_saved) },
                                            onFailure = { it.message }
                                        )
                                    saving = false
                                }
                            }
                            .padding(vertical = Theme.Space.md),
                        contentAlignment = Alignment.Center
                    ) {
                        // The spinner replaces the label during a save, and the box keeps its
                        // height from the vertical padding.
                        if (saving) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = colors.onAccent)
                        } else {
                            Text(text = stringResource(R.string.settings_save_profile), style = AppType.headline, color = colors.onAccent)
                        }
                    }
                    // This line sits in the profile card but also shows the account deletion
                    // failure text.
                    message?.let { Text(text = it, color = colors.primary, style = AppType.caption) }
                }
            }

            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    OverlineLabel(stringResource(R.string.settings_appearance))
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                        // One segment is built per AppAppearance entry. itemShape rounds only the
                        // outer ends, so with three entries indexes 0 and 2 get the rounded
                        // corners. A tap calls setAppearance, and the highlight follows once the
                        // collected flow emits the new value.
                        AppAppearance.entries.forEachIndexed { index, item ->
                            SegmentedButton(
                                selected = appearance == item,
                                onClick = { App.instance.settings.setAppearance(item) },
                                shape = SegmentedButtonDefaults.itemShape(index, AppAppearance.entries.size),
                                colors = SegmentedButtonDefaults.colors(
                                    activeContainerColor = colors.accent,
                                    activeContentColor = colors.onAccent
                                ),
                                label = { Text(stringResource(item.labelRes)) }
                            )
                        }
                    }
                }
            }

            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    OverlineLabel(stringResource(R.string.settings_language))
                    // The tags come from a string array resource read on each recomposition, and
                    // their order sets the segment order.
                    val tags = context.resources.getStringArray(R.array.app_language_tags)
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                        // A tap stores the tag, raises LocaleManager.pendingOpenSettings and
                        // recreates the hosting Activity so the new language takes effect. The
                        // flag is set before recreate() so it is already in place when the
                        // Activity comes back. If context is not an Activity, the safe cast gives
                        // null and only the stored value changes. Each label names the language in
                        // itself, so tag "fr" shows "français".
                        tags.forEachIndexed { index, tag ->
                            SegmentedButton(
                                selected = appLanguage == tag,
                                onClick = {
                                    appLanguage = tag
                                    App.instance.settings.appLanguage = tag
                                    LocaleManager.pendingOpenSettings = true
                                    (context as? Activity)?.recreate()
                                },
                                shape = SegmentedButtonDefaults.itemShape(index, tags.size),
                                colors = SegmentedButtonDefaults.colors(
                                    activeContainerColor = colors.accent,
                                    activeContentColor = colors.onAccent
                                ),
                                label = {
                                    val locale = Locale.forLanguageTag(tag)
                                    Text(locale.getDisplayLanguage(locale))
                                }
                            )
                        }
                    }
                }
            }

            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                    // The PRO badge appears next to the heading only when the voice feature check
                    // fails.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        OverlineLabel(stringResource(R.string.settings_terrain_cues))
                        if (!canVoice) ProBadge()
                    }
                    // The Box anchors the DropdownMenu to the selector row, so the menu opens
                    // against it.
                    Box {
                        // The row opens the menu only when canVoice is true. Without it, the
                        // current mode is still shown in tertiary color but cannot be changed.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(Theme.Radius.chip))
                                .background(colors.surfaceHi)
                                .clickable(enabled = canVoice) { cueExpanded = true }
                                .padding(horizontal = Theme.Space.md, vertical = Theme.Space.md),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(cueMode.labelRes),
                                style = AppType.body,
                                color = if (canVoice) colors.textPrimary else colors.textTertiary,
                                modifier = Modifier.weight(1f)
                            )
                            Icon(Icons.Filled.ArrowDropDown, contentDescription = null, tint = colors.textSecondary)
                        }
                        DropdownMenu(expanded = cueExpanded, onDismissRequest = { cueExpanded = false }) {
                            // Picking a mode updates the shown label, writes its raw value to
                            // settings at once and then closes the menu.
                            FollowCueMode.entries.forEach { mode ->
                                DropdownMenuItem(
                                    text = { Text(stringResource(mode.labelRes)) },
                                    onClick = {
                                        cueMode = mode
                                        App.instance.settings.followCueMode = mode.raw
                                        cueExpanded = false
                                    }
                                )
                            }
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.settings_lock_screen_display),
                            style = AppType.body,
                            color = colors.textSecondary,
                            modifier = Modifier.weight(1f)
                        )
                        if (!canLive) ProBadge()
                        // checked combines the stored preference with canLive. A stored true shows
                        // as off while the feature is unavailable, and because the stored value is
                        // kept, it shows as on again once canLive becomes true.
                        Switch(
                            checked = liveSurface && canLive,
                            onCheckedChange = {
                                liveSurface = it
                                App.instance.settings.followLiveSurface = it
                            },
                            enabled = canLive,
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = colors.onAccent,
                                checkedTrackColor = colors.primary
                            )
                        )
                    }
                }
            }

            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    OverlineLabel(stringResource(R.string.settings_health_permissions))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(colors.surfaceHi)
                            .clickable {
                                // startActivity is wrapped in runCatching, so if no app handles
                                // the Health Connect settings action the tap does nothing.
                                // FLAG_ACTIVITY_NEW_TASK lets the launch work even when context is
                                // not an Activity.
                                runCatching {
                                    context.startActivity(
                                        Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    )
                                }
                            }
                            .padding(horizontal = Theme.Space.md, vertical = Theme.Space.md),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.settings_health_permissions_open),
                            style = AppType.body,
                            color = colors.textPrimary,
                            modifier = Modifier.weight(1f)
                        )
                        Icon(
                            Icons.Filled.Lock,
                            contentDescription = null,
                            tint = colors.textSecondary,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                    Text(
                        text = stringResource(R.string.settings_health_permissions_hint),
                        style = AppType.caption,
                        color = colors.textTertiary
                    )
                }
            }

            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                    // Tapping only opens the confirmation dialog. The row is disabled and shows a
                    // spinner while a delete request runs.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(colors.surfaceHi)
                            .clickable(enabled = !deleting) { showDeleteConfirm = true }
                            .padding(Theme.Space.md),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.settings_delete_account),
                            style = AppType.body,
                            color = colors.danger,
                            modifier = Modifier.weight(1f)
                        )
                        if (deleting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = colors.danger,
                                strokeWidth = 2.dp
                            )
                        }
                    }
                }
            }
        }
    }

    // Confirming closes the dialog first and then calls deleteMe. On success session.logout()
    // runs; on failure the message line in the profile card shows the delete failure text.
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirm = false
                    scope.launch {
                        // deleting is reset before the branch, so the row re-enables after a
                        // failure, and after a success it is already off before logout runs.
                        deleting = true
                        val result = runCatching { ApiClient.repo.deleteMe() }
                        deleting = false
                        if (result.isSuccess) {
                            session.logout()
                        } else {
                            message = context.getString(R.string.settings_delete_account_failed)
                        }
                    }
                }) {
                    Text(text = stringResource(R.string.settings_delete_account), color = colors.danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) {
                    SettingsCancelText(colors)
                }
            },
            title = {
                Text(
                    text = stringResource(R.string.settings_delete_account),
                    color = colors.textPrimary
                )
            },
            text = {
                Text(
                    text = stringResource(R.string.settings_delete_account_confirm),
                    color = colors.textSecondary
                )
            },
            containerColor = colors.surface
        )
    }
}

// Center-crops the image to a square, scales it to side x side and re-encodes it as JPEG.
internal fun squareJpeg(data: ByteArray, side: Int): ByteArray? {
    // Returns null when the bytes are not a decodable image, and the picker treats that as a
    // skipped upload.
    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return null
    // s is the shorter side, and the crop offsets center it on the longer side. For a 1200 x 800
    // image, s = 800 and the crop starts at x = 200, y = 0, giving 800 x 800.
    val s = minOf(bitmap.width, bitmap.height)
    val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - s) / 2, (bitmap.height - s) / 2, s, s)
    // The square is then scaled with filtering to side x side, so with side 512 the 800 x 800 crop
    // becomes 512 x 512. A crop smaller than side is scaled up.
    val scaled = Bitmap.createScaledBitmap(cropped, side, side, true)
    return ByteArrayOutputStream().use {
        // Quality 82 is on the 0 to 100 JPEG scale, and the bytes are read from the stream after
        // compress has written into it.
        scaled.compress(Bitmap.CompressFormat.JPEG, 82, it)
        it.toByteArray()
    }
}

/**
 * A small pill with a lock icon and a fixed PRO label, placed beside controls whose session.can
 * check fails.
 */
@Composable
private fun ProBadge() {
    val colors = Theme.colors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Theme.Radius.pill))
            .background(colors.accent)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Filled.Lock,
            contentDescription = null,
            tint = colors.onAccent,
            modifier = Modifier.size(10.dp)
        )
        Text(
            text = "PRO",
            color = colors.onAccent,
            style = AppType.caption.copy(fontSize = 10.sp, fontWeight = FontWeight.Bold)
        )
    }
}
