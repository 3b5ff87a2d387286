package net.dalbetra.sandzakoutdoor.feature.profile

/**
 * ה-content type ברירת המחדל של `items`: מחזיר null לכל פריט.
 */
object ProfileItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
