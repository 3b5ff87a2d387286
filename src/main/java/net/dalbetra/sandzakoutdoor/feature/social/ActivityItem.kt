/*
 * Renders one activity as a profile row inside a lazy list item. A click navigates the given
 * NavController to the route that Routes.activity builds from the activity's id.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.Activity
import net.dalbetra.sandzakoutdoor.ui.ProfileActivityRow
import net.dalbetra.sandzakoutdoor.ui.Routes

@Composable
internal fun LazyItemScope.ActivityItem(
    it: Activity,
    nav: NavController,
) {
    ProfileActivityRow(
        activity = it,
        onClick = { nav.navigate(Routes.activity(it.id)) },
    )
}
