/*
 * Wraps a key function so that it is called with items[index].
 */
package net.dalbetra.sandzakoutdoor.feature.home

private class ItemKeyWrapperB(
    private val key: ((Any?) -> Any?),
    private val items: List<*>,
) : ((Int) -> Any?) {
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
