package net.dalbetra.sandzakoutdoor.feature.social

import net.dalbetra.sandzakoutdoor.data.UserListItem

// Maps a list index to the key of the user at that index.
class UserListKeyOf(
    private val key: (UserListItem) -> Any,
    private val items: List<UserListItem>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items, since lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
