package net.dalbetra.sandzakoutdoor.feature.routeedit

/**
 * List item-key adapter: receives an item index and dispatches to
 * [keyFn] with `items[i]`.
 */
class ItemKeyAt(private val keyFn: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(i: Int): Any? = keyFn(items[i]) }
