/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package net.dalbetra.sandzakoutdoor.feature.home

private class ItemContentTypeWrapper(
    private val contentType: ((Any?) -> Any?),
    private val items: List<*>,
) : ((Int) -> Any?) {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
