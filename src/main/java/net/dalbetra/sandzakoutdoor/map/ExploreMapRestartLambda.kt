package net.dalbetra.sandzakoutdoor.map

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ExploreMapRestartLambda(
    val firstList: List<Any?>,
    val secondList: List<Any?>,
    val flag: Boolean,
    val twoArgCallback: (Any?, Any?) -> Unit,
    val oneArgCallback: (Any?) -> Unit,
    val camera: ExploreMapCamera,
    val modifier: Modifier,
    val changed: Int,
    val defaults: Int,
) : (Composer, Int) -> Any? {
    /**
     * Calls restartExploreMap again with the captured arguments. The caller's composer and flags
     * are appended after the captured changed and defaults.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? =
        restartExploreMap(
            firstList,
            secondList,
            flag,
            twoArgCallback,
            oneArgCallback,
            camera,
            modifier,
            changed,
            defaults,
            composer,
            changedFlags,
        )
}
