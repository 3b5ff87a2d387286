/*
 * Draws the social hub's centred top bar from a mode value and an about-sheet flag that the caller
 * owns and passes in as MutableState. Reads here recompose the bar, and writes here change the
 * caller's state. Title, back behaviour and actions all branch on mode.value: 0 is the hub itself,
 * and every other value is a sub-mode. Leaving the screen goes through the NavController, either
 * by popping the back stack or by navigating to a route string.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PersonAddAlt
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.BrandLockup
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType

/**
 * The social hub top bar. Mode 0 shows the brand lockup (tapping it opens the about sheet) and a
 * find-friends action; mode 1 is titled friends, any other mode activities. Back returns to the hub
 * from a sub-mode, otherwise pops the screen. The bar applies no window insets of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SocialHubTopBar(
    c: AppColors,
    mode: MutableState<Int>,
    showAbout: MutableState<Boolean>,
    nav: NavController,
) {
    CenterAlignedTopAppBar(
        title = {
            if (mode.value == 0) {
                // Tapping only sets showAbout to true; nothing in this bar sets it back to false.
                BrandLockup(Modifier.clickable { showAbout.value = true })
            } else {
                // Only mode 1 gets the friends title; mode 2, or any other non-zero value, falls
                // through to the activities string.
                Text(
                    stringResource(if (mode.value == 1) R.string.social_friends else R.string.user_stat_activities),
                    color = c.textPrimary,
                    style = AppType.headline,
                )
            }
        },
        navigationIcon = {
            IconButton(onClick = {
                if (mode.value != 0) {
                    // Resetting to 0 keeps the user on this screen, so from a sub-mode two back
                    // taps are needed to leave it.
                    mode.value = 0
                } else {
                    nav.popBackStack()
                }
            }) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    stringResource(R.string.cd_back),
                    tint = c.textPrimary,
                )
            }
        },
        actions = {
            if (mode.value == 0) {
                // Shown only in mode 0; the route here is a literal string rather than one built
                // through Routes.
                IconButton(onClick = { nav.navigate("findFriends") }) {
                    Icon(
                        Icons.Filled.PersonAddAlt,
                        stringResource(R.string.home_find_friends),
                        tint = c.textPrimary,
                    )
                }
            }
        },
        windowInsets = WindowInsets(0, 0, 0, 0),
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = c.surface),
    )
}
