package net.dalbetra.sandzakoutdoor.data

import android.content.Context

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App-level, on-device preferences: appearance, app language, recording settings and follow
 * settings. Backed by SharedPreferences. Kept separate from [Session].
 */
class Settings(context: Context) {
    /**
     * This file is plain, unencrypted SharedPreferences, unlike the "auth" file in Session.
     */
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    // --- Display & appearance ---
    private val _appearance = MutableStateFlow(AppAppearance.from(prefs.getString(KEY_APPEARANCE, null)))
    /**
     * Read once at construction. Only appearance and the onboarding flag are observable. The plain
     * properties below are read from prefs on every access, and changing them notifies no one.
     */
    val appearance: StateFlow<AppAppearance> = _appearance.asStateFlow()

    // Whether the Health onboarding has already been shown.
    private val _healthOnboardingSeen = MutableStateFlow(prefs.getBoolean(KEY_HEALTH_ONBOARDING_SEEN, false))
    val healthOnboardingSeen: StateFlow<Boolean> = _healthOnboardingSeen.asStateFlow()
    /**
     * The flow updates immediately, while apply() writes to disk asynchronously.
     */
    fun markHealthOnboardingSeen() { _healthOnboardingSeen.value = true; prefs.edit().putBoolean(KEY_HEALTH_ONBOARDING_SEEN, true).apply() }

    // --- App language code ---
    var appLanguage: String
        get() = prefs.getString(KEY_APP_LANGUAGE, "en") ?: "en"
        set(v) = prefs.edit().putString(KEY_APP_LANGUAGE, v).apply()

    fun setAppearance(a: AppAppearance) { _appearance.value = a; prefs.edit().putString(KEY_APPEARANCE, a.raw).apply() }

    // --- Recording prefs ---
    var showMap: Boolean
        get() = prefs.getBoolean(KEY_SHOW_MAP, true)
        set(v) = prefs.edit().putBoolean(KEY_SHOW_MAP, v).apply()
    /**
     * Setters write asynchronously through apply(). A get straight after a set still sees the new
     * value from the in-memory copy.
     */
    var batterySaver: Boolean
        get() = prefs.getBoolean(KEY_BATTERY_SAVER, false)
        set(v) = prefs.edit().putBoolean(KEY_BATTERY_SAVER, v).apply()
    var autoPause: Boolean
        get() = prefs.getBoolean(KEY_AUTO_PAUSE, false)
        set(v) = prefs.edit().putBoolean(KEY_AUTO_PAUSE, v).apply()
    /** Default visibility for new recordings, stored as a machine value. */
    var defaultVisibility: String
        get() = prefs.getString(KEY_DEFAULT_VISIBILITY, "followers") ?: "followers"
        set(v) = prefs.edit().putString(KEY_DEFAULT_VISIBILITY, v).apply()

    // --- Follow cues / live surface ---
    /** The on-device follow cue mode. */
    var followCueMode: String
        get() = prefs.getString(KEY_FOLLOW_CUE_MODE, "screen_voice") ?: "screen_voice"
        set(v) = prefs.edit().putString(KEY_FOLLOW_CUE_MODE, v).apply()
    /** Whether to keep a live surface while following. */
    var followLiveSurface: Boolean
        get() = prefs.getBoolean(KEY_FOLLOW_LIVE_SURFACE, true)
        set(v) = prefs.edit().putBoolean(KEY_FOLLOW_LIVE_SURFACE, v).apply()

    /**
     * These strings are the stored keys, so renaming one loses the value already saved under it.
     */
    private companion object {
        const val KEY_APPEARANCE = "appearance"
        const val KEY_APP_LANGUAGE = "app.language"
        const val KEY_SHOW_MAP = "rec.showMap"
        const val KEY_BATTERY_SAVER = "rec.batterySaver"
        const val KEY_AUTO_PAUSE = "rec.autoPause"
        const val KEY_DEFAULT_VISIBILITY = "rec.defaultVisibility"
        const val KEY_FOLLOW_CUE_MODE = "follow.cueMode"
        const val KEY_FOLLOW_LIVE_SURFACE = "follow.liveSurface"
        const val KEY_HEALTH_ONBOARDING_SEEN = "onboarding.healthSeen"
    }
}
