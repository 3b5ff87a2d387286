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
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.AdminUser
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserManagementScreen(nav: NavController) {
    val c = Theme.colors
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var users by remember { mutableStateOf(listOf<AdminUser>()) }
    // Username of the row whose menu is open. Holding a single value means at most one menu is
    // open at a time.
    var menuFor by remember { mutableStateOf<String?>(null) }
    // Until the lookup in LaunchedEffect finishes, the viewer is treated as a plain admin.
    var viewerRole by remember { mutableStateOf("admin") }
    var offset by remember { mutableStateOf(0) }
    var hasMore by remember { mutableStateOf(true) }

    val isSuper = viewerRole == "superadmin"

    // Superadmin accounts can't be changed; admin accounts only by a superadmin.
    fun canModify(u: AdminUser): Boolean = u.role != "superadmin" && (isSuper || u.role != "admin")

    fun load(q: String) {
        scope.launch {
            // Reset paging before the fetch, so a loadMore tapped meanwhile does not page the
            // previous query.
            offset = 0
            hasMore = true
            // Pages are 30 rows. A full page of 30 leaves hasMore true and sets offset to 30. A
            // page of 12 turns hasMore off. A failed request yields an empty list, so it shows
            // nothing and also turns hasMore off.
            val list = runCatching { ApiClient.repo.adminListUsers(q, 30, 0) }.getOrDefault(emptyList())
            users = list
            offset = list.size
            hasMore = list.size == 30
        }
    }

    fun loadMore() {
        if (!hasMore) return
        scope.launch {
            // The next page starts at offset, the number of rows already held. After pages of 30
            // and 30, this asks for rows from 60.
            val next = runCatching { ApiClient.repo.adminListUsers(query.trim(), 30, offset) }.getOrDefault(emptyList())
            users = users + next
            offset += next.size
            // A short or failed page (fewer than 30 rows) ends paging, which hides the load-more
            // row.
            hasMore = next.size == 30
        }
    }

    fun setRole(u: AdminUser, role: String) {
        scope.launch {
            // runCatching discards any error, so the local row below is updated whatever the
            // call's outcome.
            runCatching { ApiClient.repo.setRole(u.username, role) }
            users = users.map { if (it.username == u.username) it.copy(role = role) else it }
        }
    }

    fun setBan(u: AdminUser, banned: Boolean) {
        scope.launch {
            // runCatching discards any error, so the local row below is updated whatever the
            // call's outcome.
            runCatching { if (banned) ApiClient.repo.banUser(u.username, 0) else ApiClient.repo.unbanUser(u.username) }
            users = users.map { if (it.username == u.username) it.copy(banned = banned) else it }
        }
    }

    LaunchedEffect(Unit) {
        // The list loads first, regardless of whether the viewer's role can be resolved.
        load("")
        val me = App.instance.session.user.value?.username ?: return@LaunchedEffect
        // If the lookup fails, fall back to "admin", which keeps the narrower permission set. With
        // no signed-in user the early return leaves viewerRole at its "admin" default.
        viewerRole = runCatching { ApiClient.repo.getUser(me).role }.getOrDefault("admin")
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_users), style = AppType.titleMedium.copy(color = c.textPrimary)) },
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
                    Box(Modifier.fillMaxWidth().clip(Theme.Shape.card).background(c.surface)
                        .border(1.dp, c.border, Theme.Shape.card).padding(Theme.Space.md)) {
                        if (query.isEmpty()) Text(stringResource(R.string.admin_search_users), style = AppType.body, color = c.textSecondary)
                        inner()
                    }
                },
            )

            LazyColumn(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
                // LazyColumn keys must be unique, so a username appearing twice across pages would
                // not be allowed here.
                items(items = users, key = { it.username }) { u ->
                    Row(Modifier.fillMaxWidth().clip(Theme.Shape.card).background(c.surface)
                        .border(1.dp, c.border, Theme.Shape.card).padding(Theme.Space.md),
                        verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(u.username, style = AppType.title, color = c.textPrimary)
                                // A ban overrides the role in the chip. "banovan" matches
                                // RoleChip's banned branch.
                                RoleChip(if (u.banned) "banovan" else u.role, danger = u.banned)
                            }
                            u.email?.let {
                                Text(it, style = AppType.caption, color = c.textSecondary, maxLines = 1,
                                    overflow = TextOverflow.Ellipsis, modifier = Modifier.height(18.dp))
                            }
                        }
                        Box {
                            IconButton({ menuFor = u.username }) {
                                Icon(Icons.Default.MoreVert, null,
                                    tint = if (u.role == "superadmin") c.border else c.textSecondary)
                            }
                            // The menu is built only for rows the viewer may change. On other rows
                            // the button still sets menuFor, but no menu opens.
                            if (canModify(u)) {
                                DropdownMenu(menuFor == u.username, { menuFor = null }) {
                                    // The row's current role is left out so every choice is an
                                    // actual change.
                                    roleOptions(isSuper).filter { it.first != u.role }.forEach { (role, label) ->
                                        DropdownMenuItem(text = { Text(label) }, onClick = { menuFor = null; setRole(u, role) })
                                    }
                                    DropdownMenuItem(
                                        text = { Text(stringResource(if (u.banned) R.string.admin_unban_user else R.string.admin_ban_user)) },
                                        onClick = { menuFor = null; setBan(u, !u.banned) })
                                }
                            }
                        }
                    }
                }
                // With an empty list there is nothing to page, so the button is hidden.
                if (hasMore && users.isNotEmpty()) {
                    item {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                stringResource(R.string.load_more),
                                style = AppType.body.copy(color = c.primary),
                                modifier = Modifier
                                    .clip(Theme.Shape.card)
                                    .background(c.surface)
                                    .border(1.dp, c.border, Theme.Shape.card)
                                    .clickable { loadMore() }
                                    .padding(horizontal = Theme.Space.lg, vertical = Theme.Space.sm),
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun roleOptions(isSuper: Boolean): List<Pair<String, String>> {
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
    // Any other role, including "user", returns before drawing anything, so plain users get no
    // chip.
    val t = when (role) {
        "superadmin" -> stringResource(R.string.admin_role_superadmin)
        "admin" -> stringResource(R.string.admin_role_admin)
        "editor" -> stringResource(R.string.admin_role_editor)
        "banovan" -> stringResource(R.string.admin_banned)
        else -> return
    }
    Box(
        Modifier.clip(RoundedCornerShape(50)).background(if (danger) c.danger else c.primary.copy(alpha = 0.18f))
            .padding(horizontal = 7.dp, vertical = 2.dp)
    ) {
        Text(t, style = AppType.caption, color = if (danger) c.bg else c.primary)
    }
}
