package net.dalbetra.sandzakoutdoor.feature.detail

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.ActivityDetail

internal class EditActivitySheetLambda2(
    private val scope: CoroutineScope,
    private val detail: ActivityDetail,
    private val function: Function0<Unit>,
    private val context: Context,
    private val state: MutableState<String>,
    private val state1: MutableState<String>,
    private val state2: MutableState<ActivityDifficulty?>,
    private val state3: MutableState<String>,
    private val state4: MutableState<String?>,
    private val state5: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Arguments are positional and several states share the type MutableState<String>, so a
     * swapped order still compiles but saves fields wrongly.
     */
    override fun invoke(): Unit {
        onSaveAction(scope, detail, function, context, state, state1, state2, state3, state4,
            state5)
    }
}
