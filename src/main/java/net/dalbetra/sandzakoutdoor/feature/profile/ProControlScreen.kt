/*
 * A Compose screen that loads per-feature flags from the server, shows one switch per feature, and
 * saves each toggle back through the API. It also offers a maintenance button that asks the server
 * to rematch past activities and reports the outcome. All state lives in remembered Compose state:
 * entitlements drives every switch, loading picks spinner or list, and rematching and rematchMsg
 * drive the maintenance card. Network calls run in coroutines from rememberCoroutineScope, so they
 * are tied to this screen's composition.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// PRO control: one switch per feature flag. A feature is either server-locked
// or a client-side feature; toggling saves the flag and reverts it on failure.
@Composable
fun ProControlScreen(nav: NavController) {
    val colors = Theme.colors
    // Click handlers launch their suspend API calls in this scope, because those calls cannot run
    // directly inside the lambdas.
    val scope = rememberCoroutineScope()
    // Inside coroutines, strings come from this context because stringResource is composable-only
    // and cannot be called there.
    val context = LocalContext.current
    // Each Triple is (flag key, visible label, lockedByServer). The third value only picks the
    // caption under the label; every switch toggles and saves the same way.
    val defs = listOf(
        Triple("create", stringResource(R.string.pro_feature_create), true),
        Triple("navigation", stringResource(R.string.pro_feature_navigation), false),
        Triple("voice", stringResource(R.string.pro_feature_voice), false),
        Triple("autopause", stringResource(R.string.pro_feature_autopause), false),
        Triple("liveactivity", stringResource(R.string.pro_feature_liveactivity), false),
        Triple("export", stringResource(R.string.pro_feature_export), true),
    )
    // Server-enabled flags; a missing key => enabled by default.
    var entitlements by remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    var loading by remember { mutableStateOf(true) }
    // Rematch: re-run matching of all existing rides.
    var rematching by remember { mutableStateOf(false) }
    // Holds either the success text or the error text from the last rematch. It is null before the
    // first run and while a run is in progress.
    var rematchMsg by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        // Any failure falls back to an empty map. Because missing keys read as true, a failed load
        // shows every switch as on.
        entitlements = runCatching { ApiClient.repo.getProFlags() }.getOrDefault(emptyMap())
        // This is set after the fetch whether it succeeded or failed, so the spinner never stays
        // up forever.
        loading = false
    }

    Column(Modifier.fillMaxSize().background(colors.bg)) {
        TopAppBar(
            title = { Text(stringResource(R.string.pro_title), color = colors.textPrimary, style = AppType.headline) },
            navigationIcon = {
                IconButton(onClick = { nav.popBackStack() }) {
                    // The back arrow pops this screen off the navigation stack.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.pro_back), tint = colors.textPrimary)
                }
            },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
        )
        if (loading) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = colors.accent)
            }
        } else {
            LazyColumn(
                contentPadding = PaddingValues(Theme.Space.lg),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            ) {
                item {
                    Text(
                        stringResource(R.string.pro_intro),
                        modifier = Modifier.padding(bottom = Theme.Space.sm),
                        color = colors.textSecondary,
                        style = AppType.caption,
                    )
                }
                // Rows are built by index into defs, so their order on screen follows the list
                // above.
                items(defs.size) { i ->
                    val (key, label, lockedByServer) = defs[i]
                    // Example: if the server returned {"voice": false}, the voice row shows off
                    // and every other row shows on.
                    val on = entitlements[key] ?: true
                    Row(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(colors.surface)
                            .padding(Theme.Space.md),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) makes the text take the leftover width, which pushes the
                        // switch to the end of the row.
                        Column(Modifier.weight(1f)) {
                            Text(label, color = colors.textPrimary, style = AppType.body)
                            Text(
                                if (lockedByServer) stringResource(R.string.pro_server_locked)
                                    else stringResource(R.string.pro_client_feature),
                                color = colors.textTertiary,
                                style = AppType.caption,
                            )
                        }
                        // The update is optimistic. The new value is written into the map at once,
                        // and the map is replaced rather than changed in place so Compose
                        // recomposes.
                        Switch(
                            checked = on,
                            onCheckedChange = { v ->
                                entitlements = entitlements + (key to v)
                                scope.launch {
                                    // If saving fails, the flag is set to the opposite of v.
                                    // Example: switching "export" off stores false, and a failed
                                    // save puts true back.
                                    runCatching { ApiClient.repo.setProFlag(key, v) }
                                        .onFailure { entitlements = entitlements + (key to !v) }
                                }
                            },
                            colors = SwitchDefaults.colors(checkedTrackColor = colors.accent),
                        )
                    }
                }
                item {
                    Text(
                        stringResource(R.string.pro_footer),
                        modifier = Modifier.padding(top = Theme.Space.sm),
                        color = colors.textTertiary,
                        style = AppType.caption,
                    )
                }
                // ── Odrzavanje: rematch (recompute segments + achievements) for all old rides
                item {
                    // This maintenance card is the last item in the list, after the footer text.
                    Column(
                        Modifier.fillMaxWidth()
                            .padding(top = Theme.Space.md)
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(colors.surface)
                            .padding(Theme.Space.md),
                        verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                    ) {
                        Text(stringResource(R.string.pro_maintenance), color = colors.textPrimary, style = AppType.headline)
                        Text(
                            stringResource(R.string.pro_rematch_body),
                            color = colors.textSecondary,
                            style = AppType.caption,
                        )
                        // While a run is in progress the button is disabled and shows the running
                        // label, which stops a second request from starting.
                        PrimaryButton(
                            title = stringResource(if (rematching) R.string.pro_rematch_running else R.string.pro_rematch),
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !rematching,
                            onClick = {
                                rematching = true; rematchMsg = null
                                scope.launch {
                                    runCatching {
                                        // The value returned here is passed as the format argument
                                        // of the started message.
                                        ApiClient.repo.rematchActivities()
                                    }.onSuccess { queued ->
                                        rematchMsg = context.getString(R.string.pro_rematch_started, queued)
                                    }.onFailure { e ->
                                        rematchMsg = (e as? ApiException)?.message ?: context.getString(R.string.pro_rematch_failed)
                                    }
                                    // This runs after both the success and the failure branch, so
                                    // the button always becomes enabled again.
                                    rematching = false
                                }
                            },
                        )
                        rematchMsg?.let {
                            // Success and failure text are both drawn in the accent color.
                            Text(it, color = colors.accent, style = AppType.caption)
                        }
                    }
                }
            }
        }
    }
}
