/*
 * Exports a route in the chosen format through RouteExport.share and shows any message it returns
 * in a snackbar.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import net.dalbetra.sandzakoutdoor.feature.routeedit.RouteExport

internal suspend fun shareRouteAction(
    context: Context,
    id: String,
    title: String,
    format: RouteExport.Format,
    snackbar: SnackbarHostState,
) {
    val msg = RouteExport.share(context, id, title, format)
    // A null result shows nothing.
    if (msg != null) snackbar.showSnackbar(msg)
}
