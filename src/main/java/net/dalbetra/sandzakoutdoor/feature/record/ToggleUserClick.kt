/*
 * Binds one search result to a toggle callback as a no-argument click handler.
 */
package net.dalbetra.sandzakoutdoor.feature.record

import net.dalbetra.sandzakoutdoor.data.UserSearchResult

internal class ToggleUserClick(
    private val onToggle: (UserSearchResult) -> Unit,
    private val u: UserSearchResult
) : () -> Unit {
    override fun invoke() = onToggle(u)
}
