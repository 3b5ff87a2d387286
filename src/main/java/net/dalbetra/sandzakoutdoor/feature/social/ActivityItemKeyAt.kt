/*
 * Turns a per-activity key function into an index-based one by looking up items[index].
 */
package net.dalbetra.sandzakoutdoor.feature.social

import net.dalbetra.sandzakoutdoor.data.Activity

private class ActivityItemKeyAt(
    private val key: (Activity) -> Any,
    private val items: List<Activity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
