/*
 * Maps a list index to the content type of the place at that index in items.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import net.dalbetra.sandzakoutdoor.data.PendingPlace

internal class PlacesItemContentTypeAt(
    private val contentType: (PendingPlace) -> Any?,
    private val items: List<PendingPlace>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
