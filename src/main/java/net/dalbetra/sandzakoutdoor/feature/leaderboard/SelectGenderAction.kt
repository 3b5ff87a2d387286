/*
 * Click handler that writes its fixed value into the shared gender state each time it is called.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.runtime.MutableState

internal class SelectGenderAction(
    private val value: String,
    private val genderState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        genderState.value = value
    }
}
