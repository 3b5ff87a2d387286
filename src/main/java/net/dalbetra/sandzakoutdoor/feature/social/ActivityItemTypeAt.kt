/*
 * Turns a per-activity content-type function into an index-based one; the result may be null.
 */
package net.dalbetra.sandzakoutdoor.feature.social

import net.dalbetra.sandzakoutdoor.data.Activity

private class ActivityItemTypeAt(
    private val contentType: (Activity) -> Any?,
    private val items: List<Activity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
