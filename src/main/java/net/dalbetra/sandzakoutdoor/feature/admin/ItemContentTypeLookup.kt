package net.dalbetra.sandzakoutdoor.feature.admin

import kotlin.jvm.internal.Lambda

// Maps a LazyColumn index to the content type of the list item at that index.
class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * The index must lie within items. The item count must match this list.
     */
    override fun invoke(it: Int): Any? = contentType.invoke(items.get(it))
}
