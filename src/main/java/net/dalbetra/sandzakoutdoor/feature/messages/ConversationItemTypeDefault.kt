package net.dalbetra.sandzakoutdoor.feature.messages

/** Default content type for chat list items: none. */
object ConversationItemTypeDefault : (Any) -> Any? {
    /**
     * Returning null puts every item into one shared content type.
     */
    override fun invoke(item: Any): Any? = null
}
