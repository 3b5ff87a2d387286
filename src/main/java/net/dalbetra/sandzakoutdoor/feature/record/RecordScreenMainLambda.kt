package net.dalbetra.sandzakoutdoor.feature.record

import androidx.compose.runtime.Composer
import net.dalbetra.sandzakoutdoor.data.Sport

/** Composable lambda that forwards its captured arguments to [recordScreenMain]. */
internal class RecordScreenMainLambda(
    private val sport: Sport,
    private val onSportChange: (Sport) -> Unit,
    private val sportEnabled: Boolean,
    private val onTitleChange: (String) -> Unit,
    private val titleEnabled: Boolean,
    private val onNotesChange: (String) -> Unit,
    private val notesEnabled: Boolean,
    private val onRouteChange: (String) -> Unit,
    private val routeEnabled: Boolean,
    private val title: String,
    private val onStart: () -> Unit,
    private val startEnabled: Boolean,
    private val subtitle: String,
    private val onStop: () -> Unit,
    private val stopEnabled: Boolean,
    private val onReset: () -> Unit,
    private val previewMask: Int,
    private val previewMask2: Int,
) : (Composer, Int) -> Unit {

    /**
     * Compose supplies the composer and its change mask, and both are passed last, after the
     * captured values.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Arguments are positional and several share a type (Booleans, String callbacks, Int
        // masks). A reordering here still compiles but wires the wrong callback or flag, so keep
        // this list in step with recordScreenMain's parameters.
        recordScreenMain(
            sport,
            onSportChange,
            sportEnabled,
            onTitleChange,
            titleEnabled,
            onNotesChange,
            notesEnabled,
            onRouteChange,
            routeEnabled,
            title,
            onStart,
            startEnabled,
            subtitle,
            onStop,
            stopEnabled,
            onReset,
            previewMask,
            previewMask2,
            composer,
            changed
        )
    }
}
