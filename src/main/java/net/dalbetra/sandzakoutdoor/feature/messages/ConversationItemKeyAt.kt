/*
 * Maps a list index to its message's key, so keys follow messages, not positions.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import net.dalbetra.sandzakoutdoor.data.Message

class ConversationItemKeyAt(
    private val key: (Message) -> Any,
    private val items: List<Message>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
