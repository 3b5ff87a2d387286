package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// Small vertical gap used as a list item in the profile screen.
internal val profileListEndSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(Theme.Space.sm))
}
