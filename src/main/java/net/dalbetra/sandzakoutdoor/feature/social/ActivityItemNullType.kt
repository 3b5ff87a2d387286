package net.dalbetra.sandzakoutdoor.feature.social

// Default content type: every item maps to null.
private object ActivityItemNullType : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override fun invoke(_item: Any?): Nothing? = null
}
