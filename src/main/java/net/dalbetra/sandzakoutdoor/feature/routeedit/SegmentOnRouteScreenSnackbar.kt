package net.dalbetra.sandzakoutdoor.feature.routeedit

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

/**
 * The `SnackbarHost` instance used by [SegmentOnRouteScreen]; messages
 * posted to [snackbar] surface here.
 */
@Composable internal fun SegmentOnRouteScreenSnackbar(snackbar: SnackbarHostState) {
    // Messages appear only while this host is composed, one at a time from the queue in snackbar.
    SnackbarHost(snackbar)
}
