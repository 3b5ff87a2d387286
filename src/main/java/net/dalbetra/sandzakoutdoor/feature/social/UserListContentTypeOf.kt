package net.dalbetra.sandzakoutdoor.feature.social

import net.dalbetra.sandzakoutdoor.data.UserListItem

// Maps a list index to the content type of the user at that index.
class UserListContentTypeOf(
    private val contentType: (UserListItem) -> Any?,
    private val items: List<UserListItem>,
) : (Int) -> Any? {
    /**
     * Rows with equal content types can reuse each other's compositions when scrolled.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
