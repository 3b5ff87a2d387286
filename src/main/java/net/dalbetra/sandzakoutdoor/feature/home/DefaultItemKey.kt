/*
 * Function object that returns null for whatever argument it receives.
 */
package net.dalbetra.sandzakoutdoor.feature.home

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
