/*
 * Maps a list index to the content type of that item.
 */
package net.dalbetra.sandzakoutdoor.feature.record

class ItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
