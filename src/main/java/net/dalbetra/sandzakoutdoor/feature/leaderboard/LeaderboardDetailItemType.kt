/*
 * Turns a row-to-type function into an index-to-type function over a fixed row list.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import net.dalbetra.sandzakoutdoor.data.EffortRow

class LeaderboardDetailItemType(
    private val contentType: (EffortRow) -> Any?,
    private val items: List<EffortRow>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
