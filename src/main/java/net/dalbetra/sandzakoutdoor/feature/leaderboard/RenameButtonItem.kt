/*
 * Renders a full-width button that copies the current title into the rename text and raises the
 * caller's flag for showing the rename dialog.
 */
package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton

/** List item with a button that opens the rename dialog prefilled with the current title. */
@Composable
internal fun LazyItemScope.RenameButtonItem(
    displayTitle: MutableState<String>,
    renameText: MutableState<String>,
    showRename: MutableState<Boolean>,
) {
    // The copy comes first so the dialog opens holding the current title, not leftover input from
    // an earlier edit.
    PrimaryButton(
        title = stringResource(R.string.leader_rename),
        onClick = {
            val current = displayTitle.value
            renameText.value = current
            showRename.value = true
        },
        modifier = Modifier.fillMaxWidth(),
    )
}
