package net.dalbetra.sandzakoutdoor.feature.social

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

object `ComposableSingletons$UserProfileScreenKt` {
    // Spacer placed as a list item in the user profile screen
    @Suppress("UNCHECKED_CAST")
    internal val `lambda-1`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(2113752074, false) { item: LazyItemScope, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                // When the changed flags mark the inputs as unchanged and the composer is
                // skipping, the spacer already emitted is kept.
                composer.skipToGroupEnd()
                return@composableLambdaInstance
            }
            // Start and end use the same check, so every trace start gets a matching end.
            if (isTraceInProgress()) {
                traceEventStart(2113752074, changed, -1, "net.dalbetra.sandzakoutdoor.feature.social.ComposableSingletons\$UserProfileScreenKt.lambda-1.<anonymous> (UserProfileScreen.kt:347)")
            }
            // Adds a fixed Theme.Space.lg gap as its own list item.
            Spacer(Modifier.height(Theme.Space.lg), composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } as Function3<LazyItemScope, Composer, Int, Unit>
}
