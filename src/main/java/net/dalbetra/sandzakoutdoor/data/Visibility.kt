package net.dalbetra.sandzakoutdoor.data

import androidx.annotation.StringRes
import net.dalbetra.sandzakoutdoor.R

/**
 * Privacy tiers. [raw] is the string form matched by [from].
 */
enum class Visibility(val raw: String, @StringRes val labelRes: Int) {
    PUBLIC("public", R.string.visibility_public),
    FOLLOWERS("followers", R.string.visibility_followers),
    PRIVATE("private", R.string.visibility_private);

    companion object {
        /**
         * Match is exact and case-sensitive; null or unknown strings return null instead of
         * throwing.
         */
        fun from(raw: String?): Visibility? = entries.find { it.raw == raw }
    }
}
