/*
 * Maps a list index to the content type of that message via the given function.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import net.dalbetra.sandzakoutdoor.data.Message

class ConversationItemContentTypeAt(
    private val contentType: (Message) -> Any?,
    private val items: List<Message>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
