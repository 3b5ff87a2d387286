/*
 * Ignores whatever item it receives and always returns null.
 */
package net.dalbetra.sandzakoutdoor.feature.routeedit

private class ReviewSegmentNullKey : (Any?) -> Nothing? {
    override fun invoke(v: Any?): Nothing? = null
}
