package net.dalbetra.sandzakoutdoor.feature.routeedit

/**
 * List item-content-type adapter: parallel to [ItemKeyAt],
 * dispatches `items[i]` to [typeFn] to obtain its content type.
 */
class ItemContentTypeAt(private val typeFn: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(i: Int): Any? = typeFn(items[i]) }
