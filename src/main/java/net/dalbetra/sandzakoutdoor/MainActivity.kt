package net.dalbetra.sandzakoutdoor

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.dalbetra.sandzakoutdoor.data.AppAppearance
import net.dalbetra.sandzakoutdoor.data.LocaleManager
import net.dalbetra.sandzakoutdoor.feature.update.UpdateGate
import net.dalbetra.sandzakoutdoor.ui.theme.SandzakTheme

class MainActivity : ComponentActivity() {
    override fun attachBaseContext(base: Context) {
        // Wrapping here, before onCreate, makes this activity's resources resolve in the chosen
        // locale.
        super.attachBaseContext(LocaleManager.wrap(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // UI tests may mark the session as verified through the `uitestVerified`
        // extra, given either as a boolean or as the string "true". This is only
        // honoured on debuggable builds.
        val isDebuggable = (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // getBooleanExtra returns false when the extra was sent as a string, so the string form is
        // checked separately.
        val uiTestVerified = intent.getBooleanExtra("uitestVerified", false) ||
            intent.getStringExtra("uitestVerified") == "true"
        if (isDebuggable && uiTestVerified) {
            App.instance.session.uiTestBypass = true
        }

        enableEdgeToEdge()
        setContent {
            // Reading the setting as state recomposes the theme when it changes; collection pauses
            // while the activity is below STARTED.
            val appearance by App.instance.settings.appearance.collectAsStateWithLifecycle()
            val dark = when (appearance) {
                AppAppearance.SYSTEM -> isSystemInDarkTheme()
                AppAppearance.LIGHT -> false
                AppAppearance.DARK -> true
            }
            SandzakTheme(darkTheme = dark) {
                RootView()
                UpdateGate()
            }
        }
    }
}
