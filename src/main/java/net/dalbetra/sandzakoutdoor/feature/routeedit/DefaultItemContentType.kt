package net.dalbetra.sandzakoutdoor.feature.routeedit

/**
 * Default single-argument `(item) -> Any?` lambda used for the list items'
 * content type. Always returns `null`.
 */
internal object DefaultItemContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
