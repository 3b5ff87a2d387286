/*
 * A function object that ignores its argument and always returns null as the key.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") value: Any?): Any? = null
}
