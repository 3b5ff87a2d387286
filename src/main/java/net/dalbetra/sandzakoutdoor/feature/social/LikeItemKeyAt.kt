/*
 * Generic index-to-key adapter that applies key to items[index] for any element type.
 */
package net.dalbetra.sandzakoutdoor.feature.social

private class LikeItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
