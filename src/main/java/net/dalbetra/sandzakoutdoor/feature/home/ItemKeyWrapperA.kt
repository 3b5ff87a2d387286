/*
 * Turns an item-to-key function into a key lookup by list index.
 */
package net.dalbetra.sandzakoutdoor.feature.home

private class ItemKeyWrapperA(
    private val key: ((Any?) -> Any?),
    private val items: List<*>,
) : ((Int) -> Any?) {
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
