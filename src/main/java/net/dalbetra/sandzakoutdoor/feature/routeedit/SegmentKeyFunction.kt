/*
 * Turns a per-item key function into an index-based one via items[index].
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

private class SegmentKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
