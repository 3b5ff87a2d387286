/*
 * Builds the reject dialog's cancel label as a row-scoped composable lambda.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/**
 * The captured palette supplies the secondary text color, and the string resource is looked up
 * each time the lambda composes.
 */
internal fun rejectDialogCancelLabel(c: AppColors): @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.leader_cancel), color = c.textSecondary)
}
