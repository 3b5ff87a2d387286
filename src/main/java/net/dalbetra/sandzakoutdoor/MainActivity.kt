/*
 * Hosts the Compose UI. The activity wraps its context through LocaleManager, may flag the session
 * for UI tests, and then renders the theme that the appearance setting picks. RootView chooses
 * between sign-in, email verification, Health onboarding and the main scaffold, based on session
 * and settings flows. MainScaffold builds the NavHost with every route and overlays FloatingTabBar
 * only on top-level routes. Tab clicks go through navigateTab, which stops tabs from piling up on
 * the back stack and restores each tab's saved state.
 */
package net.dalbetra.sandzakoutdoor

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import net.dalbetra.sandzakoutdoor.data.AppAppearance
import net.dalbetra.sandzakoutdoor.data.LocaleManager
import net.dalbetra.sandzakoutdoor.feature.admin.UserManagementScreen
import net.dalbetra.sandzakoutdoor.feature.auth.AuthScreen
import net.dalbetra.sandzakoutdoor.feature.auth.VerifyEmailScreen
import net.dalbetra.sandzakoutdoor.feature.explore.ExploreScreen
import net.dalbetra.sandzakoutdoor.feature.detail.ActivityDetailScreen
import net.dalbetra.sandzakoutdoor.feature.home.HomeScreen
import net.dalbetra.sandzakoutdoor.feature.notifications.NotificationsScreen
import net.dalbetra.sandzakoutdoor.feature.onboarding.HealthOnboardingScreen
import net.dalbetra.sandzakoutdoor.feature.profile.ProControlScreen
import net.dalbetra.sandzakoutdoor.feature.profile.SettingsScreen
import net.dalbetra.sandzakoutdoor.feature.routeedit.AllRoutesScreen
import net.dalbetra.sandzakoutdoor.feature.social.SocialHubScreen
import net.dalbetra.sandzakoutdoor.feature.social.UserProfileScreen
import net.dalbetra.sandzakoutdoor.feature.update.UpdateGate
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.SandzakTheme
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

class MainActivity : ComponentActivity() {
    /**
     * This runs before onCreate, so the context that LocaleManager.wrap returns becomes the base
     * for every resource lookup by this activity, including stringResource in the composables
     * below.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.wrap(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // UI tests may mark the session as verified through the `uitestVerified`
        // extra, given either as a boolean or as the string "true". This is only
        // honoured on debuggable builds.
        val isDebuggable = (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // getBooleanExtra returns false both when the extra is missing and when it was sent as a
        // string, so the second check covers the string form. For example, adb am start with --ez
        // uitestVerified true passes the first test, and --es uitestVerified true passes the
        // second.
        val uiTestVerified = intent.getBooleanExtra("uitestVerified", false) ||
            intent.getStringExtra("uitestVerified") == "true"
        // Both conditions are required, so a non-debuggable build reads the extra but ignores it.
        // The flag is set before setContent, so it is already in place for the first composition.
        if (isDebuggable && uiTestVerified) {
            App.instance.session.uiTestBypass = true
        }

        enableEdgeToEdge()
        setContent {
            // The flow is collected with the lifecycle, so changing the appearance setting
            // recomposes from here and swaps the theme in place.
            val appearance by App.instance.settings.appearance.collectAsStateWithLifecycle()
            val dark = when (appearance) {
                // SYSTEM follows the device's dark mode as Compose reads it, so the theme also
                // tracks later system changes.
                AppAppearance.SYSTEM -> isSystemInDarkTheme()
                AppAppearance.LIGHT -> false
                AppAppearance.DARK -> true
            }
            SandzakTheme(dark = dark) {
                // UpdateGate is emitted next to RootView rather than inside it, so it is composed
                // whichever gate screen RootView is showing.
                RootView()
                UpdateGate()
            }
        }
    }
}

/**
 * The list order is the left-to-right order in the bar. Each route must equal a composable route
 * in MainScaffold's NavHost, because the selected tab is found by comparing it with the current
 * destination's route. The "record" entry is matched by its route so that it draws the pulsing
 * icon instead of the icon listed here.
 */
private val tabs = listOf(
    Tab("home", R.string.tab_home, Icons.Filled.Home),
    Tab("discover", R.string.tab_map, Icons.Filled.Map),
    Tab("record", R.string.tab_record, Icons.Filled.FiberManualRecord),
    Tab("leaderboard", R.string.tab_rank, Icons.Filled.EmojiEvents),
    Tab("profile", R.string.tab_profile, Icons.Filled.Person),
)

@Composable
fun RootView() {
    // All three values are lifecycle-aware flow reads, so any change recomposes RootView and may
    // switch the screen chosen below.
    val authed by App.instance.session.authed.collectAsStateWithLifecycle()
    val emailVerified by App.instance.session.emailVerified.collectAsStateWithLifecycle()
    val healthOnboarded by App.instance.settings.healthOnboardingSeen.collectAsStateWithLifecycle()

    // Re-check the verification flag whenever `authed` turns true.
    LaunchedEffect(authed) {
        // The effect restarts each time authed changes and also runs on the first composition, but
        // it refreshes only while authed is true. For example, it runs at app start with a saved
        // session and again after signing out and back in.
        if (authed) App.instance.session.refreshVerification()
    }

    // Gate ordering:
    //   1. Not authed → sign-in / signup screen.
    //   2. Authed but email not verified → verification screen.
    //   3. Authed + verified but Health onboarding not yet seen → Health opt-in.
    //   4. Otherwise → tab scaffold.
    when {
        !authed -> AuthScreen()
        !emailVerified -> VerifyEmailScreen()
        // The callback only records the flag. The screen goes away once healthOnboardingSeen emits
        // true and RootView recomposes into MainScaffold.
        !healthOnboarded -> HealthOnboardingScreen {
            App.instance.settings.markHealthOnboardingSeen()
        }
        else -> MainScaffold()
    }
}

/**
 * Center recording tab: a red dot that gently breathes (scale + fade, reversing
 * every 850ms with fast-out-slow-in easing).
 */
@Composable
private fun RecordTabIcon() {
    val infinite = rememberInfiniteTransition(label = "record-pulse")
    // Scale moves from 0.90 to 1.15 and back. On the 30dp icon that is about 27dp to 34.5dp,
    // taking 850ms each way, so one full breath lasts 1700ms.
    val scale by infinite.animateFloat(
        initialValue = 0.90f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 850, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "record-scale",
    )
    // Alpha uses the same spec on the same transition as scale, so the two stay in step: the dot
    // is fully opaque exactly when it is largest, and at 60% when it is smallest.
    val alpha by infinite.animateFloat(
        initialValue = 0.60f,
        targetValue = 1.00f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 850, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "record-alpha",
    )

    Icon(
        imageVector = Icons.Filled.FiberManualRecord,
        contentDescription = stringResource(R.string.tab_record),
        modifier = Modifier
            .size(30.dp)
            .scale(scale)
            .alpha(alpha),
        tint = Theme.colors.danger,
    )
}

@Composable
private fun MainScaffold() {
    // The controller lives only while MainScaffold is composed. If RootView switches away, for
    // example on sign-out, and then comes back, navigation restarts at home with an empty back
    // stack.
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // This is the destination's route pattern, not the filled-in path; an activity screen reports
    // "activity/{id}?comments={comments}". The tab bar check and tab selection both compare
    // against these patterns.
    val route = entry?.destination?.route

    val colors = Theme.colors

    // Open settings once if the locale manager asked for it.
    LaunchedEffect(Unit) {
        // This runs once each time MainScaffold enters composition. The flag is cleared before
        // navigating, so a later re-entry does not open settings again.
        if (LocaleManager.pendingOpenSettings) {
            LocaleManager.pendingOpenSettings = false
            // recreate() restores a back stack that already ends in settings: single top keeps it once.
            nav.navigate("settings") { launchSingleTop = true }
        }
    }

    // The floating tab bar is drawn over the content in a Box instead of being a
    // Scaffold bottomBar.
    Scaffold(
        containerColor = colors.bg,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        // The transitions tell tab switches apart from pushes: enter and exit test the route being
        // shown, while the pop transitions test the route being left. For example, going from home
        // to activity/x slides the detail in from the right edge while home drifts a quarter width
        // left, and back reverses this. Going from home to discover through the bar just
        // cross-fades in 180ms.
        NavHost(
            navController = nav,
            startDestination = "home",
            modifier = Modifier.fillMaxSize().background(colors.bg),
            enterTransition = {
                val isTabSwitch = Routes.topLevel.contains(targetState.destination.route)
                if (isTabSwitch) {
                    fadeIn(tween(180))
                } else {
                    // The lambda returns the full width, so the incoming screen starts one screen
                    // width to the right.
                    slideInHorizontally(tween(300, easing = FastOutSlowInEasing)) { it } +
                        fadeIn(tween(220))
                }
            },
            exitTransition = {
                val isTabSwitch = Routes.topLevel.contains(targetState.destination.route)
                if (isTabSwitch) {
                    fadeOut(tween(180))
                } else {
                    // The outgoing screen moves only a quarter of its width, for example 270px on
                    // a 1080px-wide screen, which gives a parallax under the incoming screen.
                    slideOutHorizontally(tween(300, easing = FastOutSlowInEasing)) { -it / 4 } +
                        fadeOut(tween(220))
                }
            },
            popEnterTransition = {
                val isTabSwitch = Routes.topLevel.contains(initialState.destination.route)
                if (isTabSwitch) {
                    fadeIn(tween(180))
                } else {
                    // This mirrors exitTransition: the revealed screen returns from a quarter
                    // width on the left.
                    slideInHorizontally(tween(300, easing = FastOutSlowInEasing)) { -it / 4 } +
                        fadeIn(tween(220))
                }
            },
            popExitTransition = {
                val isTabSwitch = Routes.topLevel.contains(initialState.destination.route)
                if (isTabSwitch) {
                    fadeOut(tween(180))
                } else {
                    // The popped screen leaves fully to the right, reversing its own entry.
                    slideOutHorizontally(tween(300, easing = FastOutSlowInEasing)) { it } +
                        fadeOut(tween(220))
                }
            },
        ) {
            // These route strings are what callers pass to navigate. Renaming one means changing
            // every caller, and for tabs also the tabs list and Routes.topLevel.
            composable("home") { HomeScreen(nav) }
            composable("discover") { ExploreScreen(nav) }
            composable("record") { RecordDestination(nav)(this, it) }
            composable("leaderboard") { LeaderboardDestination(nav)(this, it) }
            composable("profile") { with(ProfileDestination(nav)) { invoke(it) } }
            composable("messages") { with(MessagesDestination(nav)) { invoke(it) } }
            composable("bikes") { with(BikesDestination(nav)) { invoke(it) } }
            composable("favorites") { with(FavoritesDestination(nav)) { invoke(it) } }
            composable("findFriends") { with(FindFriendsDestination(nav)) { invoke(it) } }
            composable("userManagement") { UserManagementScreen(nav) }
            composable("proControl") { ProControlScreen(nav) }
            composable("settings") { SettingsScreen(nav) }
            composable("allRoutes") { AllRoutesScreen(nav) }
            composable("notifications") { NotificationsScreen(nav) }
            // comments is an optional query argument that defaults to false, so "activity/abc"
            // opens with false and "activity/abc?comments=true" opens with true. id is a required
            // path segment, so getString returns it whenever this route matched.
            composable(
                "activity/{id}?comments={comments}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("comments") { type = NavType.BoolType; defaultValue = false },
                ),
            ) { ActivityDetailScreen(nav, it.arguments!!.getString("id")!!, it.arguments!!.getBoolean("comments")) }
            composable(
                "user/{username}",
                arguments = listOf(navArgument("username") { type = NavType.StringType }),
            ) { UserProfileScreen(nav, it.arguments!!.getString("username")!!) }
            composable(
                "socialHub/{username}",
                arguments = listOf(navArgument("username") { type = NavType.StringType }),
            ) { SocialHubScreen(nav, it.arguments!!.getString("username")!!) }
            composable(
                "follows/{username}/{mode}",
                arguments = listOf(
                    navArgument("username") { type = NavType.StringType },
                    navArgument("mode") { type = NavType.StringType },
                ),
            ) { FollowListDestination(nav)(this, it) }
            // Each path argument fills exactly one segment, so a username or name containing '/'
            // would stop the route from matching unless the caller encodes it first.
            composable(
                "conversation/{username}/{name}",
                arguments = listOf(
                    navArgument("username") { type = NavType.StringType },
                    navArgument("name") { type = NavType.StringType },
                ),
            ) { ConversationDestination(nav)(this, it) }
            composable(
                "board/{kind}/{id}/{title}",
                arguments = listOf(
                    navArgument("kind") { type = NavType.StringType },
                    navArgument("id") { type = NavType.StringType },
                    navArgument("title") { type = NavType.StringType },
                ),
            ) { LeaderboardDetailDestination(nav)(this, it) }
            composable(
                "place/{id}/{name}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("name") { type = NavType.StringType },
                ),
            ) { PlaceDetailDestination(nav)(this, it) }
            composable(
                "routeEdit/{id}/{name}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("name") { type = NavType.StringType },
                ),
            ) { RouteEditDestination(nav)(this, it) }
            composable(
                "surfaceEdit/{id}/{name}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("name") { type = NavType.StringType },
                ),
            ) { SurfaceEditDestination(nav)(this, it) }
            composable(
                "segmentOnRoute/{id}/{name}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("name") { type = NavType.StringType },
                ),
            ) { SegmentOnRouteDestination(nav)(this, it) }
            composable(
                "routeMarkers/{id}/{name}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("name") { type = NavType.StringType },
                ),
            ) { RouteMarkersDestination(nav)(this, it) }
            composable(
                "routeFollow/{id}/{name}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("name") { type = NavType.StringType },
                ),
            ) { with(RouteFollowDestination(nav)) { invoke(it) } }
            // No navArgument is declared here, so kind comes from the {kind} placeholder as a
            // string argument.
            composable("reviewQueue/{kind}") { with(ReviewQueueDestination(nav)) { invoke(it) } }
        }

            // The bar is drawn after the NavHost in the same Box, so it sits above the content. It
            // is hidden on every route outside Routes.topLevel, including detail screens pushed
            // from a tab.
            if (route in Routes.topLevel) {
                FloatingTabBar(nav, route, Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}

/**
 * The floating tab bar: a translucent surface with a thin stroke and a soft
 * shadow, padded off the content edges and drawn over the NavHost.
 */
@Composable
private fun FloatingTabBar(nav: NavController, route: String?, modifier: Modifier = Modifier) {
    val colors = Theme.colors
    // The padding keeps the bar 16dp off each side and 2dp above the bottom of the Scaffold's
    // padded area.
    Box(modifier = modifier.fillMaxWidth().padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 2.dp)) {
        // Surface at 80% alpha, pill shape, thin stroke, and a soft shadow.
        NavigationBar(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                .shadow(elevation = 16.dp, shape = RoundedCornerShape(28.dp), clip = false)
                .clip(RoundedCornerShape(28.dp))
                .border(1.dp, colors.stroke.copy(alpha = 0.5f), RoundedCornerShape(28.dp)),
            containerColor = colors.surface.copy(alpha = 0.8f),
            tonalElevation = 0.dp,
            // No window insets on the floating bar.
            windowInsets = WindowInsets(0, 0, 0, 0),
        ) {
            tabs.forEach { tab ->
                val label: String = stringResource(tab.labelRes)
                // This is an exact string match against the current route pattern, so only the
                // five tab routes can ever show as selected.
                val selected = route == tab.route
                NavigationBarItem(
                    selected = selected,
                    onClick = { navigateTab(nav, tab.route) },
                    icon = {
                        if (tab.route == "record") {
                            // The record tab draws the animated 30dp dot in place of the 22dp icon
                            // the other tabs use.
                            RecordTabIcon()
                        } else {
                            Icon(
                                imageVector = tab.icon,
                                contentDescription = label,
                                modifier = Modifier.size(22.dp),
                            )
                        }
                    },
                    label = { Text(label, style = AppType.overline) },
                    // Accent for the active tab, secondary colors for inactive tabs,
                    // and a transparent indicator so no background fills behind the
                    // active icon.
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = colors.accent,
                        selectedTextColor = colors.accent,
                        indicatorColor = Color.Transparent,
                        unselectedIconColor = colors.textSecondary,
                        unselectedTextColor = colors.textTertiary,
                    ),
                )
            }
        }
    }
}

/**
 * Switch between top-level tabs without piling up the back stack: pop up to the
 * graph's start destination (saving state), launch single-top, and restore the
 * target tab's saved state.
 */
private fun navigateTab(nav: NavController, route: String) {
    nav.navigate(route) {
        // The start destination is "home". For example, after home, then discover, then
        // activity/x, tapping profile pops discover and activity/x with their state saved and
        // pushes profile. Tapping discover later restores discover with activity/x back on top.
        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
        // Tapping the tab that is already shown does not push a second copy of it.
        launchSingleTop = true
        restoreState = true
    }
}
