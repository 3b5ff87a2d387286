/*
 * Wraps one pending place as a no-argument callback that passes its id and name to onOpenPlace.
 */
package net.dalbetra.sandzakoutdoor.feature.places

import net.dalbetra.sandzakoutdoor.data.PendingPlace

private class OpenPlaceAction(
    private val onOpenPlace: (String, String) -> Unit,
    private val place: PendingPlace
) : () -> Unit {
    override fun invoke() {
        onOpenPlace(place.id, place.name)
    }
}
