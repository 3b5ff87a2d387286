/*
 * Renders the activity at a given list index as a ProfileActivityRow. Tapping the row navigates to
 * that activity's route, built from its id.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.ui.ProfileActivityRow
import net.dalbetra.sandzakoutdoor.ui.Routes

internal class ActivityItemContent(
    private val items: List<Activity>,
    private val nav: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val a = items[index]
        with(scope) { ProfileActivityRow(a, { nav.navigate(Routes.activity(a.id)) }) }
    }
}
