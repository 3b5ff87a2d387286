/*
 * Builds one user's dropdown items: one item per pair from roleOptions(isSuper), with the user's
 * current role marked, then a single unban or ban item chosen by user.banned. Each click handler
 * gets the shared users list and open-menu states and is remembered, so recomposition reuses it
 * until the scope, the user or the role changes.
 */
package net.dalbetra.sandzakoutdoor.feature.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import net.dalbetra.sandzakoutdoor.data.AdminUser

// DropdownMenu content for one user: the role options, then ban/unban for
// anyone who is neither an admin nor a superadmin.
internal class UserMenuContent(
    private val user: AdminUser,
    private val scope: CoroutineScope,
    private val isSuper: Boolean,
    private val usersState: MutableState<List<AdminUser>>,
    private val menuForState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Each pair's first value is compared with user.role, and a match prefixes the label with
        // "• ".
        roleOptions(isSuper).forEach { (r, label) ->
            val onRoleClick = remember(scope, user, r) {
                UserRoleItemClick(user, r, scope, usersState, menuForState)
            }
            DropdownMenuItem(
                text = { Text(if (r == user.role) "• $label" else label) },
                onClick = onRoleClick,
            )
        }
        // Exact string match, so admins and superadmins get no ban or unban item.
        if (user.role != "admin" && user.role != "superadmin") {
            if (user.banned) {
                val onUnbanClick = remember(scope, user) {
                    UserUnbanClick(user, scope, usersState, menuForState)
                }
                DropdownMenuItem(
                    text = { Text(userUnbanLabel) },
                    onClick = onUnbanClick,
                )
            } else {
                val onBanClick = remember(scope, user) {
                    UserBannedClick(user, scope, usersState, menuForState)
                }
                DropdownMenuItem(
                    text = { Text(userBannedLabel) },
                    onClick = onBanClick,
                )
            }
        }
    }
}
