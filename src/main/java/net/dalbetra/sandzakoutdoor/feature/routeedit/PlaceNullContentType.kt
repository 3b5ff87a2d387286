/*
 * A function object that ignores its argument and always returns null.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

private class PlaceNullContentType : (Any?) -> Nothing? {
    override fun invoke(v: Any?): Nothing? = null
}
