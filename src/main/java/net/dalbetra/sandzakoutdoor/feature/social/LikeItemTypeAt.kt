/*
 * Generic index-to-content-type adapter that applies contentType to items[index]; the result may
 * be null.
 */
package net.dalbetra.sandzakoutdoor.feature.social

private class LikeItemTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
