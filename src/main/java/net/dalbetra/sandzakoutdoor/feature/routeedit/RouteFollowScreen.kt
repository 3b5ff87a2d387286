/*
 * Shows a saved route on a map and lets the user follow it, driving the shared RouteFollowEngine
 * and FollowService singletons. The route's coordinates are fetched once per routeId into local
 * state, which feeds both the map and the start path. Start runs through startFollow, which either
 * begins at once or asks for fine location and begins from the permission callback. While the
 * engine reports FOLLOWING, its flows feed the cue banner, the stats row and a vibration on each
 * new cue. Stop, or leaving the screen, shuts down the service and then the engine.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.LocaleManager
import net.dalbetra.sandzakoutdoor.data.RoutePoint
import net.dalbetra.sandzakoutdoor.map.FollowMap
import net.dalbetra.sandzakoutdoor.record.FollowCueMode
import net.dalbetra.sandzakoutdoor.record.FollowService
import net.dalbetra.sandzakoutdoor.record.RouteFollowEngine
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Follows a saved route. Loads the route's line and starts the shared
 * [RouteFollowEngine] inside [FollowService]. While following, a cue card is
 * shown over the map; distance-to-finish / ascent-remaining stats and a
 * Start/Stop button sit under the map; leaving the screen stops the session.
 */
@Composable
fun RouteFollowScreen(nav: NavController, routeId: String, routeName: String) {
    val theme = Theme.colors
    // The wrapped context is used for everything below that needs one, so cue text and service
    // calls all go through it.
    val ctx = LocalContext.current.let { LocaleManager.wrap(it) }
    // Kept as a MutableState object rather than a delegated var so that startFollow and the
    // permission callback read points.value when they run, not a copy captured at composition.
    val points = remember { mutableStateOf<List<RoutePoint>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    // These flows belong to the engine singleton, so the screen only observes them; a session
    // started elsewhere still shows here as following.
    val engineState by RouteFollowEngine.state.collectAsState()
    val cue by RouteFollowEngine.cue.collectAsState()
    val distanceToEnd by RouteFollowEngine.distanceToEndM.collectAsState()
    val ascentRemaining by RouteFollowEngine.elevRemainingM.collectAsState()
    val offRoute by RouteFollowEngine.offRoute.collectAsState()
    val isFollowing = engineState == RouteFollowEngine.State.FOLLOWING

    // Cue mode taken from the global setting.
    val mode = remember { FollowCueMode.from(App.instance.settings.followCueMode) }

    // Starts following once location permission has been granted.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) RouteFollowEngine.begin(routeName, points.value).also { FollowService.start(ctx) }
    }

    // Load the route line.
    LaunchedEffect(routeId) {
        // The old line is cleared before the fetch so a new routeId never shows the previous route
        // while loading.
        loading = true
        points.value = emptyList()
        runCatching {
            val geom = ApiClient.repo.getRoute(routeId).geom
            // Each coordinate entry is swapped into RoutePoint, with the second number first and
            // an optional third: [20.5, 43.1, 900.0] becomes RoutePoint(43.1, 20.5, 900.0).
            // Entries with fewer than two numbers are dropped, and a null geom gives an empty
            // list.
            points.value = (geom?.coordinates ?: emptyList())
                .mapNotNull { c -> if (c.size >= 2) RoutePoint(c[1], c[0], c.getOrNull(2)) else null }
        }
        // Reached whether or not the fetch threw, because runCatching swallows the failure. A
        // failed load leaves an empty list, which keeps the Start button disabled.
        loading = false
    }

    // Vibrate on each new cue, only while actively following.
    LaunchedEffect(cue?.key) {
        // Keyed on the cue's key, which leaves out the live distance, so the same cue does not
        // vibrate again on every fix.
        // isFollowing is read at that moment, so a cue arriving after Stop stays silent.
        if (cue != null && isFollowing) vibrate(ctx)
    }

    // Tear the session + service down when the screen leaves composition, so a
    // back-nav without tapping Stop never leaves the service running.
    DisposableEffect(Unit) {
        onDispose {
            // Reads state.value directly: this effect is keyed on Unit, so a captured isFollowing
            // would hold its first-composition value. Nothing is touched if the session was
            // already stopped.
            if (RouteFollowEngine.state.value == RouteFollowEngine.State.FOLLOWING) {
                // Same order as stopFollow: the service first, then the engine.
                FollowService.stop(ctx)
                RouteFollowEngine.stop()
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(theme.bg)) {
        TopAppBar(
            title = {
                Text(
                    text = routeName.ifBlank { stringResource(R.string.routeedit_follow_route_title) },
                    color = theme.textPrimary,
                    maxLines = 1,
                    style = AppType.headline,
                )
            },
            navigationIcon = {
                IconButton(onClick = { nav.popBackStack() }) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.routeedit_back),
                        tint = theme.textPrimary,
                    )
                }
            },
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors = TopAppBarDefaults.topAppBarColors(containerColor = theme.bg),
        )

        // The map fills the space above the controls.
        Box(modifier = Modifier.weight(1f)) {
            // The spinner replaces the map until the load effect finishes. An empty result still
            // shows the map, with no line.
            if (loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = theme.accent)
                }
            } else {
                FollowMap(
                    points = points.value,
                    isDark = theme.isDark,
                    modifier = Modifier.fillMaxSize(),
                )
                // While following, show the banner; the cue text only when the
                // on-screen prompt is selected.
                if (isFollowing) {
                    // When the cue mode has no on-screen prompt, the cue is dropped here. The
                    // banner still appears, showing the off-route warning or the generic follow
                    // text.
                    val cueText = if (mode.showsScreen) cue else null
                    CueBanner(
                        cueText = if (cueText == null) null else cueText.text(ctx),
                        offRoute = offRoute,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(Theme.Space.md),
                    )
                }
            }
        }

        // Controls below the map: distance to finish + ascent remaining, then Start / Stop.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.bg)
                .padding(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.md),
        ) {
            if (isFollowing) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The number and the unit come from separate Fmt calls on the same metre
                    // value, so the unit can change with the distance.
                    Stat(
                        label = stringResource(R.string.routeedit_to_finish),
                        value = "${Fmt.distance(distanceToEnd)} ${Fmt.distanceUnit(distanceToEnd)}",
                    )
                    // Unlike distance, the unit here is a fixed "m" suffix.
                    Stat(
                        label = stringResource(R.string.routeedit_ascent_remaining),
                        value = "${Fmt.elevation(ascentRemaining)} m",
                    )
                }
            }

            // Enabled only with at least two points, the smallest line that can be followed. This
            // covers the loading and failed-load cases too.
            PrimaryButton(
                title = if (isFollowing) stringResource(R.string.routeedit_stop)
                else stringResource(R.string.routeedit_start_following),
                onClick = {
                    if (isFollowing) stopFollow(ctx)
                    else startFollow(ctx, routeName, permLauncher, points)
                },
                enabled = points.value.size >= 2,
            )
        }
    }
}

/**
 * Starts a session only when location permission is already held. Otherwise it launches the
 * request, and the screen's launcher callback then calls begin and starts the service once the
 * permission is granted.
 */
private fun startFollow(
    ctx: android.content.Context,
    routeName: String,
    permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    points: MutableState<List<RoutePoint>>,
) {
    // Repeats the button's enabled check, so a call from any other path cannot begin with a
    // degenerate route.
    if (points.value.size < 2) return
    val granted = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    if (granted) {
        RouteFollowEngine.begin(routeName, points.value)
        FollowService.start(ctx)
    } else {
        permLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}

/**
 * Stops the foreground service before stopping the engine, the same order used when the screen is
 * disposed.
 */
private fun stopFollow(ctx: android.content.Context) {
    FollowService.stop(ctx)
    RouteFollowEngine.stop()
}

/** Large cue card overlaid on the map; tints with the danger colour while off route. */
@Composable
private fun CueBanner(cueText: String?, offRoute: Boolean, modifier: Modifier) {
    val theme = Theme.colors
    // The off-route state wins over any cue, and a cue wins over the generic text. For example,
    // offRoute=true with cueText "Turn left" shows the off-route string.
    val text = when {
        offRoute -> stringResource(R.string.routeedit_off_route)
        cueText != null -> cueText
        else -> stringResource(R.string.routeedit_follow_line)
    }
    // The danger colour marks off-route at a glance, and the 0.92 alpha lets a little of the map
    // show through the card.
    val bg = if (offRoute) theme.danger else theme.accent
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(Theme.Radius.card))
            .background(bg.copy(alpha = 0.92f))
            .padding(horizontal = Theme.Space.lg, vertical = Theme.Space.md),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(text = text, color = theme.onAccent, style = AppType.headline)
    }
}

/**
 * Two-line stat: the uppercased label above the value.
 */
@Composable
private fun Stat(label: String, value: String) {
    val theme = Theme.colors
    Column(modifier = Modifier) {
        Text(text = label.uppercase(), color = theme.textTertiary, style = AppType.overline)
        Text(text = value, color = theme.textPrimary, style = AppType.headline)
    }
}

/** Short single haptic pulse so the hiker notices a cue without looking at the screen. */
@Suppress("DEPRECATION")
private fun vibrate(ctx: android.content.Context) {
    // From Android S (API 31) the vibrator comes from VibratorManager. Older versions use the
    // deprecated VIBRATOR_SERVICE lookup, which is why the deprecation warning is suppressed.
    val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val mgr = ctx.getSystemService(android.content.Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
        mgr.defaultVibrator
    } else {
        ctx.getSystemService(android.content.Context.VIBRATOR_SERVICE) as Vibrator
    }
    // A one-shot 180 ms pulse at the device's default strength. Any exception from vibrate is
    // swallowed, so a failed pulse never takes down the screen.
    runCatching {
        vibrator.vibrate(VibrationEffect.createOneShot(180, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
