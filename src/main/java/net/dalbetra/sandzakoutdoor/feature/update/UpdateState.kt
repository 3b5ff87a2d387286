/*
 * Three exclusive update states: Idle carries nothing, while Available and Required each carry an
 * AppVersionInfo.
 */
package net.dalbetra.sandzakoutdoor.feature.update

import net.dalbetra.sandzakoutdoor.data.AppVersionInfo

sealed interface UpdateState {
    data object Idle : UpdateState
    data class Available(val info: AppVersionInfo) : UpdateState
    data class Required(val info: AppVersionInfo) : UpdateState
}
