/*
 * Turns a stored cue-mode string into one of four delivery modes, each telling whether cues appear
 * on screen, are spoken, both, or neither.
 */
package net.dalbetra.sandzakoutdoor.record

import androidx.annotation.StringRes
import net.dalbetra.sandzakoutdoor.R

/** How route-following cues are delivered. Unknown raw values fall back to [SCREEN_VOICE]. */
enum class FollowCueMode(val raw: String, @StringRes val labelRes: Int) {
    OFF("off", R.string.cue_mode_off),
    SCREEN("screen", R.string.cue_mode_screen),
    SCREEN_VOICE("screen_voice", R.string.cue_mode_screen_voice),
    VOICE("voice", R.string.cue_mode_voice);

    val showsScreen: Boolean get() = this == SCREEN || this == SCREEN_VOICE
    val speaks: Boolean get() = this == VOICE || this == SCREEN_VOICE

    companion object {
        /**
         * A null raw value also falls back, so an unset setting behaves like SCREEN_VOICE.
         */
        fun from(raw: String?): FollowCueMode = entries.find { it.raw == raw } ?: SCREEN_VOICE
    }
}
