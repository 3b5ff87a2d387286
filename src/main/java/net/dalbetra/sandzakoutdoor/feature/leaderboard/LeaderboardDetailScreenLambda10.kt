package net.dalbetra.sandzakoutdoor.feature.leaderboard

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

// Captures the detail screen state and forwards it to the LazyColumn content builder.
class LeaderboardDetailScreenLambda10(
    val title: String,
    val displayTitleState: androidx.compose.runtime.MutableState<String>,
    val colors: net.dalbetra.sandzakoutdoor.ui.theme.AppColors,
    val routeState: androidx.compose.runtime.MutableState<*>,
    val elevationState: androidx.compose.runtime.MutableState<List<Double>>,
    val distCumState: androidx.compose.runtime.MutableState<List<Double>>,
    val distanceState: androidx.compose.runtime.MutableState<Double?>,
    val gainState: androidx.compose.runtime.MutableState<Double?>,
    val gradeState: androidx.compose.runtime.MutableState<Double?>,
    val navController: NavController,
    val exportName: String,
    val exportPath: String,
    val scope: CoroutineScope,
    val context: Context,
    val exportDialogState: androidx.compose.runtime.MutableState<Boolean>,
    val exportFormatState: androidx.compose.runtime.MutableState<String>,
    val exportBusyState: androidx.compose.runtime.MutableState<Boolean>,
    val exportDoneState: androidx.compose.runtime.MutableState<String?>,
    val exportErrorState: androidx.compose.runtime.MutableState<String?>,
    val shareState: androidx.compose.runtime.MutableState<Boolean>,
    val deleteState: androidx.compose.runtime.MutableState<Boolean>,
    val confirmState: androidx.compose.runtime.MutableState<Boolean>,
    val snackbarHostState: SnackbarHostState,
    val selectedIndexState: androidx.compose.runtime.MutableState<Int?>,
    val expandedState: androidx.compose.runtime.MutableState<Boolean>,
    val mapState: androidx.compose.runtime.MutableState<org.maplibre.android.maps.MapLibreMap?>,
    val sheetState: androidx.compose.runtime.MutableState<Boolean>,
    val tabState: androidx.compose.runtime.MutableState<Int>,
    val menuState: androidx.compose.runtime.MutableState<Boolean>,
    val segments: List<*>,
    val segmentsState: androidx.compose.runtime.MutableState<*>,
    val points: List<org.maplibre.android.geometry.LatLng?>,
    val coordsState: androidx.compose.runtime.MutableState<List<org.maplibre.android.geometry.LatLng>>,
    val cursorState: androidx.compose.runtime.MutableState<org.maplibre.android.geometry.LatLng?>,
    val zoomState: androidx.compose.runtime.MutableState<Double>,
    val shareText: String,
    val shareSubject: String,
) : kotlin.jvm.functions.Function1<androidx.compose.foundation.lazy.LazyListScope, kotlin.Unit> {
  // Runs whenever the LazyColumn rebuilds its item list. The MutableState objects are passed by
  // reference, so writes made by list items go to the same states the screen holds.
  override fun invoke(listScope: LazyListScope) {
    // Every captured value is forwarded unchanged, using named arguments so the mapping holds even
    // if the parameter order changes. A new parameter on leaderboardDetailListContent needs a
    // matching constructor property here. points allows null entries while coordsState holds only
    // non-null LatLng, so the two are kept separate. routeState and segmentsState are star-typed
    // and can only be read through this class.
    leaderboardDetailListContent(
            title = title,
            displayTitleState = displayTitleState,
            colors = colors,
            routeState = routeState,
            elevationState = elevationState,
            distCumState = distCumState,
            distanceState = distanceState,
            gainState = gainState,
            gradeState = gradeState,
            navController = navController,
            exportName = exportName,
            exportPath = exportPath,
            scope = scope,
            context = context,
            exportDialogState = exportDialogState,
            exportFormatState = exportFormatState,
            exportBusyState = exportBusyState,
            exportDoneState = exportDoneState,
            exportErrorState = exportErrorState,
            shareState = shareState,
            deleteState = deleteState,
            confirmState = confirmState,
            snackbarHostState = snackbarHostState,
            selectedIndexState = selectedIndexState,
            expandedState = expandedState,
            mapState = mapState,
            sheetState = sheetState,
            tabState = tabState,
            menuState = menuState,
            segments = segments,
            segmentsState = segmentsState,
            points = points,
            coordsState = coordsState,
            cursorState = cursorState,
            zoomState = zoomState,
            shareText = shareText,
            shareSubject = shareSubject,
            listScope = listScope,
    )
  }
}
