/*
 * Builds the health onboarding page as a full-screen column: a scrolling area with a three-node
 * illustration, a title, a body and three step cards, and a continue button fixed below it.
 * HealthSyncIllustration lines up Node and Connector pieces, and Step draws each card from string
 * resource ids. The button is the only way forward. It calls onDone straight away when Health
 * Connect isn't available. Otherwise it starts the permission request, and the launcher's callback
 * calls onDone. Every piece reads its colors from Theme.colors while composing.
 */
package net.dalbetra.sandzakoutdoor.feature.onboarding

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.record.HealthConnectImport
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import net.dalbetra.sandzakoutdoor.ui.theme.Theme.Radius
import net.dalbetra.sandzakoutdoor.ui.theme.Theme.Space

/**
 * Onboarding screen that shows how health data flows from a watch through a health app into this
 * app, followed by the setup steps and a button to continue, which asks for Health Connect's read
 * permissions (the import's) where Health Connect is there; the answer doesn't hold the user back.
 */
@Composable
fun HealthOnboardingScreen(onDone: () -> Unit) {
    val c = Theme.colors
    val ctx = LocalContext.current
    // The launcher is registered during composition, not inside onClick, so it exists before the
    // button can use it. Its callback drops the result and always calls onDone, so the screen
    // moves on whether permissions are granted, denied or the dialog is dismissed.
    val healthPermissions = rememberLauncherForActivityResult(HealthConnectImport.requestContract()) { onDone() }
    Column(
        Modifier.fillMaxSize().background(c.bg).windowInsetsPadding(WindowInsets.systemBars),
    ) {
        // weight(1f) gives this column all the height the button leaves free. The button stays at
        // the bottom while the illustration and steps scroll above it on short screens.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = Space.lg),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The spacers use the theme's spacing scale, so changing Space values changes the gaps
            // on every onboarding screen that shares it.
            Spacer(Modifier.height(Space.xxl))
            HealthSyncIllustration()
            Spacer(Modifier.height(Space.xl))
            Text(
                stringResource(R.string.onboard_health_title),
                color = c.textPrimary, style = AppType.title, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(Space.sm))
            Text(
                stringResource(R.string.onboard_health_body),
                color = c.textSecondary, style = AppType.body, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(Space.xl))
            Step(1, Icons.Filled.Watch, R.string.onboard_health_step1_title, R.string.onboard_health_step1_body)
            Spacer(Modifier.height(Space.md))
            Step(2, Icons.Filled.HealthAndSafety, R.string.onboard_health_step2_title, R.string.onboard_health_step2_body)
            Spacer(Modifier.height(Space.md))
            Step(3, Icons.Filled.Download, R.string.onboard_health_step3_title, R.string.onboard_health_step3_body)
            Spacer(Modifier.height(Space.xl))
        }
        PrimaryButton(
            stringResource(R.string.onboard_health_cta),
            onClick = { if (HealthConnectImport.available(ctx)) healthPermissions.launch(HealthConnectImport.permissions) else onDone() },
            modifier = Modifier.padding(Space.lg),
        )
    }
}

@Composable
private fun Step(number: Int, icon: ImageVector, title: Int, body: Int) {
    val c = Theme.colors
    // The clip and the border use the same RoundedCornerShape, so the surface fill and the 1dp
    // outline follow the same corners.
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(Radius.chip))
            .background(c.surface)
            .border(1.dp, c.stroke, RoundedCornerShape(Radius.chip))
            .padding(Space.md),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon tile is a 40dp square with the primary color at 12% alpha behind a 20dp
        // primary-tinted icon. The icon's contentDescription is null, so screen readers rely on
        // the text beside it.
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)).background(c.primary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(20.dp), tint = c.primary) }
        Spacer(Modifier.width(Space.md))
        Column {
            Text(stringResource(title), color = c.textPrimary, style = AppType.headline)
            Text(stringResource(body), color = c.textSecondary, style = AppType.caption)
        }
    }
}

@Composable
private fun HealthSyncIllustration() {
    val c = Theme.colors
    // The left-to-right order watch, health app, this app matches the direction data travels, and
    // only the middle node is drawn large.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Node(Icons.Filled.Watch, c.textPrimary, R.string.onboard_health_node_watch)
        Connector()
        // The health node is tinted with the danger color, unlike the neutral watch node and the
        // primary-colored app node.
        Node(Icons.Filled.Favorite, c.danger, R.string.onboard_health_node_health, large = true)
        Connector()
        Node(Icons.Filled.DirectionsBike, c.primary, R.string.onboard_health_node_app)
    }
}

@Composable
private fun Node(icon: ImageVector, tint: Color, label: Int, large: Boolean = false) {
    val c = Theme.colors
    // Large nodes are 88dp with a 36dp icon, and the rest are 68dp with a 28dp icon. The icon
    // keeps roughly 40% of the circle's width either way.
    val size = if (large) 88.dp else 68.dp
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(size).clip(RoundedCornerShape(Radius.pill)).background(c.surface)
                .border(1.dp, c.stroke, RoundedCornerShape(Radius.pill)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(if (large) 36.dp else 28.dp), tint = tint) }
        Spacer(Modifier.height(Space.sm))
        // Each label sits under its circle inside the same Column. The Row's vertical centering
        // therefore lines up connectors with the middle of the circle plus its label, not the
        // circle alone.
        Text(stringResource(label), color = c.textSecondary, style = AppType.caption)
    }
}

@Composable
private fun Connector() {
    val c = Theme.colors
    // The canvas is 28dp by 2dp, and the line runs its full width at half its height.
    Canvas(Modifier.width(28.dp).height(2.dp).padding(bottom = 0.dp)) {
        // strokeWidth and the dash pattern (6px drawn, 12px gap, phase 0) are raw pixels, so
        // unlike the dp sizes around them they don't scale with screen density.
        drawLine(
            color = c.primary,
            start = Offset(0f, size.height / 2f),
            end = Offset(size.width, size.height / 2f),
            strokeWidth = 5f,
            cap = StrokeCap.Round,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 12f), 0f),
        )
    }
}
