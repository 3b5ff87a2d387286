package net.dalbetra.sandzakoutdoor.feature.profile

/**
 * The default content type of `items`: null for every item.
 */
object ProfileItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
