/*
 * Adapts a per-item content-type function to an index-based one by looking up items[index].
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

private class SegmentContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
