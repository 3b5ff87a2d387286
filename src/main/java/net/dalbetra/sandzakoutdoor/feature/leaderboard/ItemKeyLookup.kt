/*
 * Turns an index into the key that the key function derives from items[index].
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

private class ItemKeyLookup(
    private val items: List<Any>,
    private val key: (Any) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
