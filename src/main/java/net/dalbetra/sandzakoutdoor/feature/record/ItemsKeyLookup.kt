/*
 * Maps a list index to the key of that item.
 */
package net.dalbetra.sandzakoutdoor.feature.record

class ItemsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
