package net.dalbetra.sandzakoutdoor.data

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Per-app language helper: stores the chosen language in shared preferences
 * and wraps Contexts so their resources use that locale.
 */
object LocaleManager {

    const val PREFS = "settings"
    const val KEY = "app.language"
    const val DEFAULT = "en"

    /** Flag asking for the Settings screen to be opened on the next resume. */
    @Volatile var pendingOpenSettings: Boolean = false

    val SUPPORTED = listOf("sr", "en", "bs")

    fun savedLanguage(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY, DEFAULT) ?: DEFAULT
        // A stored value outside SUPPORTED falls back to DEFAULT instead of loading an unsupported
        // locale.
        return if (raw in SUPPORTED) raw else DEFAULT
    }

    fun wrap(base: Context, language: String): Context {
        val locale = Locale(language)
        // Also changes the process-wide default locale, which affects formatting outside the
        // wrapped Context.
        Locale.setDefault(locale)
        // Copies the base configuration so only the locale differs.
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }

    /** Wrap a Context with the user's saved locale. */
    fun wrap(base: Context): Context = wrap(base, savedLanguage(base))
}
