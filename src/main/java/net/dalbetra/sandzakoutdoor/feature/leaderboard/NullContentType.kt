/*
 * Gives every item a null content type, whatever it is passed.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

object NullContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
