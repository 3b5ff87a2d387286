package net.dalbetra.sandzakoutdoor.feature.social

// Default content type for user list rows: none.
object UserListNoContentType : (Any?) -> Nothing? {
    /**
     * Null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
