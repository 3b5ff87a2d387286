package net.dalbetra.sandzakoutdoor.feature.profile

import net.dalbetra.sandzakoutdoor.data.Activity

/**
 * Maps an index to its item and returns that item's content type by [contentType].
 */
class ProfileContentTypeAt(
    private val contentType: (Activity) -> Any?,
    private val items: List<Activity>,
) : (Int) -> Any? {
    /**
     * Indexes the list captured at construction; idx must lie within it.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
