package net.dalbetra.sandzakoutdoor.feature.admin

import kotlin.jvm.internal.Lambda

// Maps a LazyColumn index to the key of the list item at that index.
class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * The index must lie within items, or get throws IndexOutOfBoundsException.
     */
    override fun invoke(it: Int): Any? = key.invoke(items.get(it))
}
