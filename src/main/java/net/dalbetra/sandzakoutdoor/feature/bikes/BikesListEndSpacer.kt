package net.dalbetra.sandzakoutdoor.feature.bikes

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// Lazy list item that only adds extra-large vertical spacing.
internal val bikesListEndSpacer: @Composable LazyItemScope.() -> Unit =
    { Spacer(Modifier.height(Theme.Space.xl)) }
