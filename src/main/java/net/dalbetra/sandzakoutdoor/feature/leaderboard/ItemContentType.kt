/*
 * Adapts a per-item content type function to an index-based lookup.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Pair<String, String>>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
