/*
 * Places a Material snackbar host bound to the given state, so snackbars shown through that state
 * appear here.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun RouteEditSnackbarHost(snackbar: SnackbarHostState) {
    SnackbarHost(hostState = snackbar)
}
