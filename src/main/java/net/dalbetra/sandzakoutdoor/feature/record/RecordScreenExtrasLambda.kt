package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.record.RainInfo

/** Composable lambda that forwards its captured arguments to [recordScreenExtras]. */
internal class RecordScreenExtrasLambda(
    private val modifier: Modifier,
    private val sport: Sport,
    private val isRecording: Boolean,
    private val isPaused: Boolean,
    private val isSaving: Boolean,
    private val onToggle: (Boolean) -> Unit,
    private val index: Int,
    private val startLat: Double,
    private val startLon: Double,
    private val endLat: Double,
    private val endLon: Double,
    private val rainInfo: RainInfo,
    private val showRain: Boolean,
    private val label: String,
    private val showLabel: Boolean,
    private val onSave: () -> Unit,
    private val onDiscard: () -> Unit,
    private val onPause: () -> Unit,
    private val onResume: () -> Unit,
    private val previewMask: Int,
    private val previewMask2: Int,
) : (Composer, Int) -> Unit {

    /**
     * Compose supplies the current composer and change mask, and both are appended after the
     * captured values.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // The order must match recordScreenExtras exactly. Four Double coordinates, many Booleans
        // and two Int masks sit side by side, so a swap compiles and silently mixes start and end
        // points or flags.
        recordScreenExtras(
            modifier,
            sport,
            isRecording,
            isPaused,
            isSaving,
            onToggle,
            index,
            startLat,
            startLon,
            endLat,
            endLon,
            rainInfo,
            showRain,
            label,
            showLabel,
            onSave,
            onDiscard,
            onPause,
            onResume,
            previewMask,
            previewMask2,
            composer,
            changed
        )
    }
}
