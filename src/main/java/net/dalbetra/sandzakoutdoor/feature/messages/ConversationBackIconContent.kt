/*
 * Draws the back arrow tinted with the primary text color and labelled with the back string for
 * accessibility; the auto-mirrored vector flips itself in right-to-left layouts.
 */
package net.dalbetra.sandzakoutdoor.feature.messages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

internal class ConversationBackIconContent(
    private val colors: AppColors,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.cd_back),
            tint = colors.textPrimary,
        )
    }
}
