/*
 * Renders the message at the given index as a MessageBubble; the index must lie within the list
 * captured at construction, or the lookup throws.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.dalbetra.sandzakoutdoor.data.Message

/** Per-item content for the chat list. */
class ConversationMessageItemContent(
    private val items: List<Message>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        MessageBubble(items[index])
    }
}
