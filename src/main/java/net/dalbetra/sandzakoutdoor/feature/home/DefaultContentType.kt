/*
 * A function object that ignores its argument and always returns null.
 */
package net.dalbetra.sandzakoutdoor.feature.home

private object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
