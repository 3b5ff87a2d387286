/*
 * Builds the shared screen layout for review queues and the card used for each of their rows.
 * ReviewQueueScaffold stacks a top bar with a back button, an optional strip of filter tabs, an
 * optional caller slot, and then exactly one body: a spinner, an empty message, or a lazy list
 * filled by the caller's list lambda. ReviewCard draws one rounded surface row, with optional
 * leading and trailing slots around a title and subtitle. No selection state is held here: callers
 * pass the selected key and react to onSelect.
 */
package net.dalbetra.sandzakoutdoor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

// Skeleton shared by the review queues.
@Composable
fun ReviewQueueScaffold(
    title: String,
    onBack: () -> Unit,
    loading: Boolean,
    isEmpty: Boolean,
    emptyText: String,
    // Status filter tabs as (key, label); null hides the tab strip.
    items: List<Pair<String, String>>? = null,
    selected: String? = "",
    onSelect: (String) -> Unit = {},
    trailing: (@Composable () -> Unit)? = null,
    list: LazyListScope.() -> Unit,
) {
    val colors = Theme.colors
    Column(Modifier.fillMaxSize().background(colors.bg)) {
        // Zero window insets mean the bar adds no status-bar padding of its own, so any system-bar
        // spacing has to come from the enclosing layout.
        TopAppBar(
            title = { Text(title, style = AppType.headline, color = colors.textPrimary) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        stringResource(R.string.routeedit_back),
                        tint = colors.textPrimary,
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            windowInsets = WindowInsets(0, 0, 0, 0),
        )
        if (items != null) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = Theme.Space.lg, vertical = Theme.Space.sm),
                horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
            ) {
                // Every tab gets weight 1f, so the tabs split the row width equally whatever their
                // label length. For example, three tabs share the width left after padding and two
                // sm gaps in thirds.
                items.forEach { (key, label) ->
                    val active = selected == key
                    Box(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(Theme.Radius.chip))
                            .background(if (active) colors.accent else colors.surface)
                            .clickable { onSelect(key) }
                            .padding(vertical = Theme.Space.sm),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            label,
                            style = AppType.caption,
                            color = if (active) colors.bg else colors.textSecondary,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
        // The trailing slot shows between the tabs and the body in every state, including loading
        // and empty.
        trailing?.invoke()
        // Loading is checked first, so a queue that is still fetching shows the spinner even when
        // isEmpty is true. The list lambda runs only when neither flag is set.
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.accent)
            }
            // The empty message sits 32dp below the top instead of being centered like the
            // spinner.
            isEmpty -> Text(
                emptyText,
                style = AppType.body,
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(Theme.Space.lg),
                verticalArrangement = Arrangement.spacedBy(Theme.Space.sm),
                content = list,
            )
        }
    }
}

// One queue row.
@Composable
fun ReviewCard(
    title: String,
    subtitle: String,
    onClick: (() -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = Theme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Theme.Radius.chip))
            .background(colors.surface)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(Theme.Space.md),
        horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading?.invoke()
        // Weight 1f gives the text column the width left after the leading and trailing slots,
        // which keeps trailing at the right edge.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(title, style = AppType.headline, color = colors.textPrimary, maxLines = 1)
            // The subtitle may wrap to two lines, while the title is cut to one.
            Text(subtitle, style = AppType.caption, color = colors.textTertiary, maxLines = 2)
        }
        trailing?.invoke()
    }
}
