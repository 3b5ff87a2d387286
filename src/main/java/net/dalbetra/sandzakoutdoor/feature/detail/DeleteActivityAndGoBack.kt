/*
 * Deletes an activity and navigates back only if the delete succeeds; any failure is swallowed.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.navigation.NavController
import net.dalbetra.sandzakoutdoor.data.ApiClient

suspend fun deleteActivityAndGoBack(
    id: String,
    nav: NavController,
) {
    runCatching { ApiClient.repo.deleteActivity(id) }
        .onSuccess { nav.popBackStack() }
}
