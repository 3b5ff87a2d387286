package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.ui.ProfileActivityRow

/**
 * An activity row of the LazyColumn; a tap hands the activity to [openProfileActivity]
 * together with the [NavController].
 */
class ProfileActivityItem(
    private val items: List<Activity>,
    private val nav: NavController,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, idx: Int) {
        // idx must lie within the list captured at construction.
        val act = items[idx]
        // The click lambda captures act, so it opens this row's activity.
        ProfileActivityRow(
            activity = act,
            onClick = { openProfileActivity(nav, act) },
        )
    }
}

/** Opens the activity's detail. */
internal fun openProfileActivity(nav: NavController, act: Activity) {
    nav.navigate(Routes.activity(act.id))
}
