/*
 * Renders the record widget from live engine state and offers a way to redraw it. Content reads
 * RecordingEngine and RouteFollowEngine flows and shows one of three layouts: an active recording,
 * route following, or an idle ready screen. Recording is checked first, so it wins when both
 * engines are active. refreshRecordWidget asks Glance to redraw every placed RecordWidget, and any
 * error it raises is swallowed.
 */
package net.dalbetra.sandzakoutdoor.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.LocaleManager
import net.dalbetra.sandzakoutdoor.record.RecordingEngine
import net.dalbetra.sandzakoutdoor.record.RouteFollowEngine

private val bg = Color(0xFF18211C)
private val lime = Color(0xFFC6F24E)
private val textPrimary = Color(0xFFF1F5F2)
private val textSecondary = Color(0xFF9BB0A4)

@Composable
internal fun Content() {
    // Every string lookup below goes through this wrapped context instead of the raw widget
    // context.
    val ctx = LocaleManager.wrap(LocalContext.current)
    val state = RecordingEngine.state.collectAsState().value
    // Any non-IDLE state counts as recording, so PAUSED still shows the recording layout.
    val rec = state != RecordingEngine.State.IDLE
    val following = RouteFollowEngine.state.collectAsState().value == RouteFollowEngine.State.FOLLOWING

    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(bg)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.Start,
    ) {
        // Branch order sets priority: recording, then following, then idle.
        when {
            rec -> {
                // Stays empty unless paused or auto-paused, so the sport label shows on its own
                // while recording runs.
                val suffix = if (state == RecordingEngine.State.PAUSED) ctx.getString(R.string.rec_suffix_pause)
                    else if (RecordingEngine.autoPaused.collectAsState().value) ctx.getString(R.string.rec_suffix_autopause) else ""
                Text(
                    ctx.getString(RecordingEngine.sport.collectAsState().value.labelRes) + suffix,
                    style = TextStyle(color = ColorProvider(textSecondary), fontSize = 13.sp),
                )
                // Elapsed time goes through toInt() before it is formatted as a duration.
                Text(
                    Fmt.duration(RecordingEngine.elapsedS.collectAsState().value.toInt()),
                    style = TextStyle(color = ColorProvider(lime), fontSize = 28.sp, fontWeight = FontWeight.Bold),
                )
                // The number and its unit both come from distanceM, so they stay in step. Speed
                // always carries a fixed "km/h" label.
                Text(
                    Fmt.distance(RecordingEngine.distanceM.collectAsState().value) + " " + Fmt.distanceUnit(RecordingEngine.distanceM.collectAsState().value) +
                        "  ·  " + Fmt.speedKmh(RecordingEngine.currentSpeedMs.collectAsState().value) + " km/h",
                    style = TextStyle(color = ColorProvider(textPrimary), fontSize = 14.sp),
                )
            }
            following -> {
                // An empty or whitespace-only route name falls back to the generic follow title.
                val name = RouteFollowEngine.routeName.collectAsState().value.ifBlank { ctx.getString(R.string.follow_title) }
                Text(
                    name,
                    style = TextStyle(color = ColorProvider(textSecondary), fontSize = 13.sp),
                )
                val cue = RouteFollowEngine.cue.collectAsState().value
                // With no current cue, a generic keep-on-line message is shown instead.
                val text = cue?.text(ctx) ?: ctx.getString(R.string.follow_keep_line)
                Text(
                    text,
                    style = TextStyle(color = ColorProvider(lime), fontSize = 20.sp, fontWeight = FontWeight.Bold),
                )
                val toEnd = RouteFollowEngine.distanceToEndM.collectAsState().value
                // The number and unit are passed as two separate format arguments of
                // follow_to_finish.
                Text(
                    ctx.getString(R.string.follow_to_finish, Fmt.distance(toEnd), Fmt.distanceUnit(toEnd)),
                    style = TextStyle(color = ColorProvider(textPrimary), fontSize = 14.sp),
                )
            }
            else -> {
                // Idle layout, shown when nothing is recording or being followed.
                Text(
                    ctx.getString(R.string.app_name),
                    style = TextStyle(color = ColorProvider(textSecondary), fontSize = 13.sp),
                )
                Text(
                    ctx.getString(R.string.widget_ready),
                    style = TextStyle(color = ColorProvider(textPrimary), fontSize = 18.sp, fontWeight = FontWeight.Bold),
                )
            }
        }
    }
}

/** Siguran pokušaj osvežavanja — greške se gutaju da ne obore aplikaciju. */
suspend fun refreshRecordWidget(context: Context) {
    // Exceptions from updateAll are caught and dropped, so callers get no sign that the redraw
    // failed.
    runCatching { RecordWidget().updateAll(context) }
}
