package net.dalbetra.sandzakoutdoor.feature.places

// Default content type for items(): null for every item.
object PlacesItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null type, whatever is passed in.
     */
    override fun invoke(item: Any?): Nothing? = null
}
