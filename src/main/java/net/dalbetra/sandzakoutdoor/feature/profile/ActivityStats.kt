/*
 * Renders the profile's two bar-chart cards from a MyStats snapshot. ActivityStatsSection loads
 * the month and day labels from resources, builds an insight sentence for each series, and passes
 * the labels, values, year and insight to BarChartCard. Each card scales its bars against that
 * series' own maximum, so bar heights compare values within one chart only. Both insight builders
 * use peak: when no value is positive, they fall back to a no-activity sentence that names the
 * year.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.MyStats
import net.dalbetra.sandzakoutdoor.ui.AppCard
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Simple charts of the user's stats: monthly minutes and minutes by weekday,
 * each with a one-line insight below the chart.
 */
@Composable
fun ActivityStatsSection(stats: MyStats) {
    // The context is read here because the insight builders are plain functions that format
    // strings with getString, outside composition.
    val context = LocalContext.current
    val months = stringArrayResource(R.array.profile_months).toList()
    val days = stringArrayResource(R.array.profile_days).toList()
    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
        BarChartCard(stringResource(R.string.profile_monthly_volume), months, stats.monthlyMin, stats.year, monthlyInsight(context, months, stats))
        BarChartCard(stringResource(R.string.profile_daily_intensity), days, stats.weekdayMin, stats.year, weekdayInsight(context, days, stats))
    }
}

@Composable
private fun BarChartCard(title: String, labels: List<String>, values: List<Int>, year: Int, insight: String) {
    val c = Theme.colors
    // Coercing to at least 1 avoids dividing by zero for an empty or all-zero series; every bar
    // then draws as the 4dp stub.
    val max = (values.maxOrNull() ?: 0).coerceAtLeast(1)
    AppCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(title, color = c.textPrimary, style = AppType.headline)
                    Text(stringResource(R.string.profile_total_minutes), color = c.textSecondary, style = AppType.caption)
                }
                Text(year.toString(), color = c.textTertiary, style = AppType.caption)
            }
            val chartH = 180.dp
            Row(
                Modifier.fillMaxWidth().height(chartH),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Bars are driven by the labels, not the values. A label with no matching value
                // draws as 0, and values beyond the label count are not drawn.
                labels.forEachIndexed { i, label ->
                    val v = values.getOrElse(i) { 0 }
                    Column(
                        Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Bottom,
                    ) {
                        // Zero bars get no number above them, so an empty month shows only its
                        // stub and label.
                        if (v > 0) {
                            Text(v.toString(), color = c.textSecondary, fontSize = 9.sp, maxLines = 1)
                            Spacer(Modifier.height(2.dp))
                        }
                        // The height is v / max * 130 + 4 dp, so the largest bar is 134dp and a
                        // zero bar is 4dp. For example, with max 60 and v 30 the bar is 0.5 * 130
                        // + 4 = 69dp. This leaves room in the 180dp row for the number and label
                        // text.
                        Box(
                            Modifier
                                .fillMaxWidth(0.7f)
                                .height(((v.toFloat() / max) * 130f + 4f).dp)
                                .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                                .background(c.forest),
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(label, color = c.textTertiary, fontSize = 9.sp, textAlign = TextAlign.Center, maxLines = 1)
                    }
                }
            }
            Text(insight, color = c.textPrimary, style = AppType.headline)
        }
    }
}

private fun monthlyInsight(context: Context, months: List<String>, s: MyStats): String {
    // On ties, maxByOrNull keeps the first largest element, so the earliest month wins. Its index
    // then selects the month name.
    val peak = peak(s.monthlyMin)
    return if (peak != null) context.getString(R.string.profile_strongest_month, months[peak])
    else context.getString(R.string.profile_no_activities_year, s.year)
}

private fun weekdayInsight(context: Context, days: List<String>, s: MyStats): String {
    val peak = peak(s.weekdayMin)
    return if (peak != null) {
        val weekdays = s.weekdayMin.take(5).sum()                 // Monday-Friday
        // Indices 5 and 6 form the weekend. getOrElse yields 0 for a short list, and take(5)
        // simply takes fewer items.
        val weekend = s.weekdayMin.getOrElse(5) { 0 } + s.weekdayMin.getOrElse(6) { 0 }
        // A tie counts as weekdays. For example, 120 weekday minutes against 120 weekend minutes
        // reads as mostly weekdays.
        val rhythm = if (weekdays >= weekend) context.getString(R.string.profile_mostly_weekdays)
        else context.getString(R.string.profile_mostly_weekends)
        // The rhythm phrase and the peak day name are both inserted into one formatted sentence.
        context.getString(R.string.profile_strongest_day, rhythm, days[peak])
    } else context.getString(R.string.profile_no_activities_year, s.year)
}

// Index of the largest value, or null when no value is positive.
private fun peak(v: List<Int>): Int? = if (v.none { it > 0 }) null else v.indices.maxByOrNull { v[it] }
