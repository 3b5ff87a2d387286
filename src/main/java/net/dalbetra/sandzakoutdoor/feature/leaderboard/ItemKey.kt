/*
 * Maps a list index to the key computed for that pair.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Pair<String, String>>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
