/*
 * Shows an admin screen that searches user accounts, pages through them and changes their role or
 * ban state. Each piece of screen state is a remembered MutableState holder, and the same holders
 * are handed to the top-level helpers. Those helpers launch coroutines on the screen's scope and
 * write their results back into the holders. Typing restarts the list through load, and loadMore
 * appends pages of 30 from the current offset. The menu item classes close the open menu and call
 * setRole or setBan, which patch the matching row by username.
 */
package net.dalbetra.sandzakoutdoor.feature.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.AdminUser
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Each state is kept both as a holder and as a delegated var, so the composable reads plain values
 * while the helpers get the holder itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserManagementScreen(nav: NavController) {
    val c = Theme.colors
    val scope = rememberCoroutineScope()
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val usersState = remember { mutableStateOf(listOf<AdminUser>()) }
    var users by usersState
    val menuForState = remember { mutableStateOf<String?>(null) }
    var menuFor by menuForState
    // Stays admin until the lookup in LaunchedEffect finishes, so until then rows whose role is
    // admin show no menu.
    var viewerRole by remember { mutableStateOf("admin") }
    val offsetState = remember { mutableStateOf(0) }
    var offset by offsetState
    val hasMoreState = remember { mutableStateOf(true) }
    var hasMore by hasMoreState

    // Recomputed on every recomposition, so it follows viewerRole once the lookup updates it.
    val isSuper = viewerRole == "superadmin"

    // Superadmin accounts can't be changed; admin accounts only by a superadmin.
    fun canModify(u: AdminUser): Boolean = u.role != "superadmin" && (isSuper || u.role != "admin")

    // Offset and hasMore are reset at the start of the coroutine, before the request, so a
    // loadMore already in flight sees the offset change and drops its page. A full page of 30 sets
    // offset 30 and keeps hasMore true, while 12 rows set offset 12 and hasMore false.
    fun load(q: String) {
        scope.launch {
            offset = 0
            hasMore = true
            // A failed request gives an empty list, which clears the rows and ends paging.
            val list = runCatching { ApiClient.repo.adminListUsers(q, 30, 0) }.getOrDefault(emptyList())
            // A newer search was typed meanwhile: this list belongs to the old query.
            if (q != query) return@launch
            users = list
            offset = list.size
            hasMore = list.size == 30
        }
    }

    // Runs once when the screen enters composition. It loads the unfiltered first page, then
    // fetches the session user's role. With no session user, viewerRole stays admin, and a failed
    // lookup also falls back to admin.
    LaunchedEffect(Unit) {
        load("")
        val me = App.instance.session.user.value?.username ?: return@LaunchedEffect
        viewerRole = runCatching { ApiClient.repo.getUser(me).role }.getOrDefault("admin")
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_title), style = AppType.headline.copy(color = c.textPrimary)) },
                navigationIcon = {
                    IconButton({ nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = c.textPrimary)
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.surface),
            )
        },
        containerColor = c.bg,
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).imePadding().padding(Theme.Space.lg),
            verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
            // Query is written before load is called, so the stale-result check inside load
            // compares against the newest text.
            BasicTextField(
                value = query,
                onValueChange = {
                    query = it
                    load(it)
                },
                singleLine = true,
                textStyle = AppType.body.copy(color = c.textPrimary),
                modifier = Modifier.fillMaxWidth(),
                decorationBox = { inner ->
                    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(Theme.Radius.card)).background(c.surface)
                        .border(1.dp, c.stroke, RoundedCornerShape(Theme.Radius.card)).padding(Theme.Space.md)) {
                        // The placeholder is drawn under the inner field only while the query is
                        // empty.
                        if (query.isEmpty()) Text(stringResource(R.string.admin_search_placeholder), style = AppType.body, color = c.textSecondary)
                        inner()
                    }
                },
            )

            LazyColumn(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // Rows are keyed by username, the same field that menuFor and the role and ban
                // updates match on.
                items(items = users, key = { it.username }) { u ->
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(Theme.Radius.card)).background(c.surface)
                        .border(1.dp, c.stroke, RoundedCornerShape(Theme.Radius.card)).padding(Theme.Space.md),
                        verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(u.username, style = AppType.title, color = c.textPrimary)
                                // A banned user shows the banned chip in place of the role. Role
                                // user matches no branch in RoleChip, so it shows no chip.
                                RoleChip(if (u.banned) "banovan" else u.role, danger = u.banned)
                            }
                            u.email?.let {
                                Text(it, style = AppType.caption, color = c.textSecondary, maxLines = 1,
                                    overflow = TextOverflow.Ellipsis, modifier = Modifier.height(18.dp))
                            }
                        }
                        Box {
                            // Any row can set menuFor. A menu is composed only for rows that pass
                            // canModify, so on other rows the tap opens nothing. Superadmin rows
                            // get the dimmer stroke tint.
                            IconButton({ menuFor = u.username }) {
                                Icon(Icons.Default.MoreVert, stringResource(R.string.admin_options),
                                    tint = if (u.role == "superadmin") c.stroke else c.textSecondary)
                            }
                            if (canModify(u)) {
                                // Because menuFor holds a single username, at most one row's menu
                                // is open at a time. Dismissing the menu clears it.
                                DropdownMenu(menuFor == u.username, { menuFor = null }) {
                                    // The holders are passed rather than their current values, so
                                    // writes made later from coroutines reach this screen's state.
                                    UserMenuContent(u, scope, isSuper, usersState, menuForState)(this)
                                }
                            }
                        }
                    }
                }
                // With an empty list there is nothing to page, so the loading footer is hidden.
                if (hasMore && users.isNotEmpty()) {
                    // Gets the paging holders themselves, so it shares offset, hasMore, query and
                    // users with load.
                    item { UserLoadingItem(scope, offsetState, hasMoreState, queryState, usersState, c)(this) }
                }
            }
        }
    }
}

/**
 * Appends the next page starting at the current offset, using the trimmed query. With 30 rows
 * loaded, from is 30. A page of 30 makes the offset 60 and keeps paging. A page of 7 makes it 37
 * and stops paging.
 */
internal fun loadMore(
    scope: CoroutineScope,
    hasMore: MutableState<Boolean>,
    query: MutableState<String>,
    offset: MutableState<Int>,
    users: MutableState<List<AdminUser>>,
) {
    // When paging has ended, this returns before any coroutine is launched.
    if (!hasMore.value) return
    scope.launch {
        val from = offset.value
        val next = runCatching { ApiClient.repo.adminListUsers(query.value.trim(), 30, from) }.getOrDefault(emptyList())
        // A new search (load) moved the offset meanwhile: this page belongs to the old list.
        if (offset.value != from) return@launch
        users.value = users.value + next
        offset.value += next.size
        // A short or failed page (fewer than 30 rows) ends paging, which hides the loading
        // footer.
        hasMore.value = next.size == 30
    }
}

/**
 * Sends the role change, then sets that role on every row with this username. runCatching swallows
 * a failed call, so the local row changes either way.
 */
internal fun setRole(scope: CoroutineScope, users: MutableState<List<AdminUser>>, u: AdminUser, role: String) {
    scope.launch {
        runCatching { ApiClient.repo.setRole(u.username, role) }
        users.value = users.value.map { if (it.username == u.username) it.copy(role = role) else it }
    }
}

internal fun setBan(scope: CoroutineScope, users: MutableState<List<AdminUser>>, u: AdminUser, banned: Boolean) {
    scope.launch {
        // runCatching discards any error, so the local row below is updated whatever the
        // call's outcome. 0 days is a permanent ban.
        runCatching { if (banned) ApiClient.repo.banUser(u.username, 0) else ApiClient.repo.unbanUser(u.username) }
        // copy keeps the row's other fields and only flips banned.
        users.value = users.value.map { if (it.username == u.username) it.copy(banned = banned) else it }
    }
}

/** A role item of the user menu: closes the menu and sets the role. */
internal class UserRoleItemClick(
    private val user: AdminUser,
    private val role: String,
    private val scope: CoroutineScope,
    private val usersState: MutableState<List<AdminUser>>,
    private val menuForState: MutableState<String?>,
) : () -> Unit {
    /**
     * Clearing menuFor first closes the menu on the next recomposition, before the request is
     * made.
     */
    override fun invoke() { menuForState.value = null; setRole(scope, usersState, user, role) }
}

/** The unban item of the user menu. */
internal class UserUnbanClick(
    private val user: AdminUser,
    private val scope: CoroutineScope,
    private val usersState: MutableState<List<AdminUser>>,
    private val menuForState: MutableState<String?>,
) : () -> Unit {
    /**
     * Closes the menu, then lifts the ban through setBan with banned set to false.
     */
    override fun invoke() { menuForState.value = null; setBan(scope, usersState, user, false) }
}

/** The (permanent) ban item of the user menu. */
internal class UserBannedClick(
    private val user: AdminUser,
    private val scope: CoroutineScope,
    private val usersState: MutableState<List<AdminUser>>,
    private val menuForState: MutableState<String?>,
) : () -> Unit {
    /**
     * Closes the menu, then applies the ban through setBan, which sends 0 days.
     */
    override fun invoke() { menuForState.value = null; setBan(scope, usersState, user, true) }
}

internal val userUnbanLabel: String @Composable get() = stringResource(R.string.admin_unban)
internal val userBannedLabel: String @Composable get() = stringResource(R.string.admin_ban_permanent)

@Composable
internal fun roleOptions(isSuper: Boolean): List<Pair<String, String>> {
    val base = listOf(
        "user" to stringResource(R.string.admin_role_user),
        "editor" to stringResource(R.string.admin_role_editor),
    )
    // Only a superadmin may assign the admin role; superadmin is never offered.
    return if (isSuper) base + ("admin" to stringResource(R.string.admin_role_admin)) else base
}

@Composable
private fun RoleChip(role: String, danger: Boolean = false) {
    val c = Theme.colors
    val t = when (role) {
        "superadmin" -> stringResource(R.string.admin_role_superadmin)
        "admin" -> stringResource(R.string.admin_role_admin)
        "editor" -> stringResource(R.string.admin_role_editor)
        "banovan" -> stringResource(R.string.admin_banned)
        else -> return
    }
    // RoundedCornerShape(50) rounds each corner by 50 percent, which gives a pill shape. Danger
    // chips use the danger fill with bg-colored text, and the others use primary at 18 percent
    // alpha.
    Box(
        Modifier.clip(RoundedCornerShape(50)).background(if (danger) c.danger else c.primary.copy(alpha = 0.18f))
            .padding(horizontal = 7.dp, vertical = 2.dp)
    ) {
        Text(t, style = AppType.caption, color = if (danger) c.bg else c.primary)
    }
}
