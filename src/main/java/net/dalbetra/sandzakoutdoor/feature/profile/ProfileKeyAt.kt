package net.dalbetra.sandzakoutdoor.feature.profile

import net.dalbetra.sandzakoutdoor.data.Activity

/**
 * Maps an index to its item and returns that item's key by [key].
 */
class ProfileKeyAt(
    private val key: (Activity) -> Any,
    private val items: List<Activity>,
) : (Int) -> Any {
    /**
     * Keys must be unique within items; LazyColumn throws on duplicates.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
}
