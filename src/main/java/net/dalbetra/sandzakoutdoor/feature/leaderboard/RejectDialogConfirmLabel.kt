/*
 * Builds the reject dialog's confirm label as a row-scoped composable lambda.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors

/**
 * The lambda captures c, so the danger color comes from the palette passed when the lambda was
 * created.
 */
internal fun rejectDialogConfirmLabel(c: AppColors): @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.leader_reject), color = c.danger)
}
