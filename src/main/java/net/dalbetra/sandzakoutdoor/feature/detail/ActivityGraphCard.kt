/*
 * Draws the chart cards of an activity detail screen: a metric line chart with a drag cursor, and
 * a swim card with SWOLF figures and a small trend line. ActivityGraphCard keeps two pieces of
 * state, the selected metric and a cursor index. Switching metric or receiving new streams clears
 * the cursor, and dragging over the chart sets it to the nearest sample, which the header readout
 * and the top canvas both read. Scale values (X range, padded Y range, ticks, left label gutter)
 * are computed once per composition and shared by the pointer handler and both canvases through
 * pxOf and pyOf, so hit-testing and drawing use the same mapping. Private helpers pick the colour,
 * icon, label and tick spacing for each metric.
 */
package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material.icons.filled.Pool
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToInt
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ActivityStreams
import net.dalbetra.sandzakoutdoor.data.SwimSummary
import net.dalbetra.sandzakoutdoor.ui.IconChip
import net.dalbetra.sandzakoutdoor.ui.theme.AppColors
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme
import net.dalbetra.sandzakoutdoor.ui.theme.color

// Streams se pri crtanju svode na ≤ displayCap tačaka, osa u pravim jedinicama
// (km / min, visina u m) sa oko 4 podeoka na Y i X osi.
// Metric bira korisnik; zadate metrike bez podataka se sakrivaju. Bez udaljenosti
// X osa je vremenska; gde udaljenost postoji, osa je udaljenost.
private const val displayCap = 400

/**
 * Without a metrics argument, the default list holds ELE unconditionally, plus SPEED and HR when
 * their streams are non-empty. An explicit list keeps the caller's order and may end up empty, in
 * which case ELE is still selected.
 */
@Composable
fun ActivityGraphCard(streams: ActivityStreams, metrics: List<Metric>? = null, sport: String = "mtb") {
    val c = Theme.colors
    val available = metrics?.filter { hasData(streams, it) } ?: buildList {
        add(Metric.ELE)
        if (streams.speedMs.isNotEmpty()) add(Metric.SPEED)
        if (streams.hr.isNotEmpty()) add(Metric.HR)
    }
    // Keyed on available, so a different metric list resets the choice to its first entry.
    // remember compares keys with equals, so a new list with equal contents keeps the current
    // selection.
    var metric by remember(available) { mutableStateOf(available.firstOrNull() ?: Metric.ELE) }
    // Keyed on metric and streams, so changing either drops the cursor back to null and the header
    // shows the drag hint again.
    var cursorIdx by remember(metric, streams) { mutableStateOf<Int?>(null) }

    // X osa: km gde postoji udaljenost, inače minuti.
    val hasDistance = streams.distM.isNotEmpty()
    // distM in metres becomes km; tS is divided by 60 to get minutes, so it is taken as seconds.
    val xs = if (hasDistance) streams.distM.map { it / 1000.0 } else streams.tS.map { it / 60.0 }
    // Y vrednosti u pravim jedinicama: m / km·h⁻¹ / bpm.
    val y = when (metric) {
        Metric.ELE -> streams.eleM
        // Metres per second times 3.6 gives km/h, e.g. 5 m/s → 18 km/h.
        Metric.SPEED -> streams.speedMs.map { it * 3.6 }
        Metric.HR -> streams.hr.map { it.toDouble() }
        Metric.CAD -> streams.cadence.map { it.toDouble() }
        Metric.POW -> streams.powerW.map { it.toDouble() }
    }
    val unit = when (metric) {
        Metric.ELE -> "m"; Metric.SPEED -> "km/h"; Metric.HR -> "bpm"
        // Only the sport string "mtb" labels cadence as rpm; every other sport gets spm.
        Metric.CAD -> if (sport == "mtb") "rpm" else "spm"; Metric.POW -> "W"
    }
    val color = colorFor(c, metric)
    // Checked against both series so the readout never indexes past either list; an out-of-range
    // index reads as no cursor.
    val cur = cursorIdx?.let { idx -> if (idx < y.size && idx < xs.size) idx else null }

    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Jedna vidljiva osa (jedna metrika): istaknut naslov umesto selektora.
            if (available.size > 1) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    available.forEach {
                        // Tapping a chip switches metric and clears the cursor immediately; the
                        // remember key on metric would also reset it on the next composition.
                        IconChip(iconFor(it), metric == it, colorFor(c, it)) { metric = it; cursorIdx = null }
                    }
                }
            } else Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Icon(iconFor(metric), null, Modifier.size(22.dp), tint = color)
                Text(stringResource(nameFor(metric)), color = color, style = AppType.headline, fontWeight = FontWeight.SemiBold)
            }
            // An empty weighted row acts as a spacer that pushes the readout column to the right
            // edge.
            Row(Modifier.weight(1f)) {}
            Column(horizontalAlignment = Alignment.End) {
                // A single space keeps the headline's height when there is no cursor, so the
                // header does not jump when a drag starts. Math.round gives whole units, e.g. 17.6
                // km/h → "18 km/h".
                Text(
                    cur?.let { "${Math.round(y[it])} $unit" } ?: " ",
                    color = color, style = AppType.headline, fontWeight = FontWeight.SemiBold,
                )
                // Aktivni cursor u vremenu/udaljenosti na X osi (ili hint prevlačenja).
                Text(
                    cur?.let {
                        // One decimal for km and none for minutes, e.g. 12.345 → "12.3 km" and
                        // 47.6 → "48 min".
                        if (hasDistance) "%.1f km".format(Locale.US, xs[it])
                        else "%.0f min".format(Locale.US, xs[it])
                    } ?: stringResource(R.string.metric_drag_hint),
                    color = c.textTertiary, style = AppType.caption,
                )
            }
        }

        // The chart needs at least two samples for an X span and a Y series aligned one-to-one
        // with X; otherwise only the header is shown.
        if (xs.size >= 2 && y.size == xs.size) {
            // Recomputed only when xs or y change, not on every cursor move.
            val indices = remember(xs, y) { plotIndices(xs.size, displayCap) }
            // The range comes from the first and last X rather than min and max, so the axis fits
            // an ascending series.
            val minX = xs.first(); val maxX = xs.last()
            // A zero span (all samples at the same X) falls back to 1.0 so pxOf never divides by
            // zero.
            val spanX = (maxX - minX).takeIf { it > 0 } ?: 1.0
            val lo = y.min(); val hi = y.max()
            // Pads the range by 8% on each side so the line never touches the edges, e.g. lo 100,
            // hi 300 → pad 16, axis 84..316. A flat series gets a pad of 1.0, so its span is 2.
            val padY = ((hi - lo) * 0.08).takeIf { it > 1e-6 } ?: 1.0
            val bottomV = lo - padY
            val topV = hi + padY
            val spanY = (topV - bottomV).takeIf { it > 1e-6 } ?: 1.0
            // Oko 4 podeoka na svakoj osi.
            val yTicks = remember(bottomV, topV) { niceTicks(bottomV, topV, 4) }
            // Continuing the Y example, niceTicks(84, 316, 4) gives a step of 50 and ticks 100,
            // 150, 200, 250, 300. X ticks start at the first step multiple at or above minX.
            val xTicks = remember(minX, maxX) { niceTicks(minX, maxX, 4) }
            // Decimal labels are used only when the tick step is below 1, e.g. a step of 0.5 km.
            val yDecimals = yTicks.size >= 2 && abs(yTicks[1] - yTicks[0]) < 1.0
            val xDecimals = xTicks.size >= 2 && abs(xTicks[1] - xTicks[0]) < 1.0
            val measurer = rememberTextMeasurer()
            val tickStyle = AppType.caption.copy(color = c.textTertiary, fontSize = 10.sp)
            val strokeColor = c.stroke
            val lineColor = color
            val accent = c.textTertiary.copy(alpha = 0.6f)
            // Density converts the 6 dp gap to pixels here, outside any draw scope, because
            // leftPad is also needed by the pointer handler.
            val density = LocalDensity.current
            val gap = with(density) { 6.dp.toPx() }
            // Levi razmak: najšira Y labela + razmak.
            val maxYLabel = yTicks.maxOfOrNull {
                measurer.measure(formatTick(it, yDecimals), tickStyle).size.width
            } ?: 0
            val leftPad = maxYLabel + gap

            // Dva sloja: ispod mreža i linija, iznad samo kursor i tačka.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(184.dp)
                    .pointerInput(xs, y, leftPad) {
                        // Kursor se vezuje za najbližu X tačku.
                        val plotW = size.width - leftPad
                        // The handler captures plotW, minX and spanX when it starts. The keys xs,
                        // y and leftPad restart it when these change. Its plotW matches the canvas
                        // plotW because both subtract leftPad from the full width.
                        detectDragGestures(
                            onDragStart = { cursorIdx = nearestIndexForX(it.x, leftPad, plotW, minX, spanX, xs) },
                            onDragEnd = {}, onDragCancel = {},
                        ) { change, _ ->
                            change.consume()
                            // Each move snaps again to the nearest sample, and consume marks the
                            // event as handled for other pointer handlers. Ending or cancelling
                            // the drag leaves the last cursor in place.
                            cursorIdx = nearestIndexForX(change.position.x, leftPad, plotW, minX, spanX, xs)
                        }
                    },
            ) {
                Canvas(Modifier.matchParentSize()) {
                    // The bottom 18 dp are reserved for X labels, so plotH is the height of the
                    // line area and the Y mapping ends there.
                    val plotH = size.height - 18.dp.toPx()
                    val plotW = size.width - leftPad
                    // Horizontalne linije mreže + Y labele levo.
                    yTicks.forEach { tv ->
                        val py = pyOf(topV, spanY, plotH, tv)
                        // Ticks outside the plot, with 1 px of slack for rounding, get neither a
                        // grid line nor a label.
                        if (py in -1f..(plotH + 1f)) {
                            drawLine(strokeColor, Offset(leftPad, py), Offset(size.width, py), strokeWidth = 1f)
                            val lay = measurer.measure(formatTick(tv, yDecimals), tickStyle)
                            // Labels are right-aligned to end one gap left of the plot and are
                            // centred on their grid line.
                            drawText(lay, topLeft = Offset(leftPad - gap - lay.size.width, py - lay.size.height / 2f))
                        }
                    }
                    // X labele na dnu grafikona.
                    val dash = PathEffect.dashPathEffect(floatArrayOf(4f, 4f), 0f)
                    // Ticks beyond the data range (with 1e-6 slack) are skipped, so no dashed line
                    // is drawn outside the curve.
                    xTicks.forEach { tv ->
                        if (tv < minX - 1e-6 || tv > maxX + 1e-6) return@forEach
                        val px = pxOf(leftPad, minX, spanX, plotW, tv)
                        // isprekidana vertikalna linija
                        drawLine(strokeColor, Offset(px, 0f), Offset(px, plotH), strokeWidth = 1f, pathEffect = dash)
                        val lay = measurer.measure(formatTick(tv, xDecimals), tickStyle)
                        // Centred under the tick but clamped so that a label near either edge
                        // stays inside the plot width and never spills into the Y gutter. For
                        // example, a 30 px label at px = leftPad + 5 starts at leftPad.
                        val tx = (px - lay.size.width / 2f).coerceIn(leftPad, size.width - lay.size.width)
                        drawText(lay, topLeft = Offset(tx, plotH + 4.dp.toPx()))
                    }
                    // Linija i popunjena površina ispod nje.
                    val linePath = Path(); val areaPath = Path()
                    // Only the down-sampled indices are drawn. Both paths share every vertex, so
                    // the fill lies exactly under the line.
                    indices.forEachIndexed { k, idx ->
                        val px = pxOf(leftPad, minX, spanX, plotW, xs[idx])
                        val py = pyOf(topV, spanY, plotH, y[idx])
                        // The area path starts on the baseline below the first point and rises to
                        // it, so the closed shape has a flat bottom.
                        if (k == 0) { linePath.moveTo(px, py); areaPath.moveTo(px, plotH); areaPath.lineTo(px, py) }
                        else { linePath.lineTo(px, py); areaPath.lineTo(px, py) }
                    }
                    // Drops to the baseline under the last drawn index before closing. plotIndices
                    // always ends with the last sample, so the fill reaches the right end of the
                    // data.
                    areaPath.lineTo(pxOf(leftPad, minX, spanX, plotW, xs[indices.last()]), plotH); areaPath.close()
                    // The gradient runs from 35% alpha at the canvas top to 2% at the baseline,
                    // regardless of where the line sits.
                    drawPath(areaPath, Brush.verticalGradient(listOf(lineColor.copy(alpha = 0.35f), lineColor.copy(alpha = 0.02f)), 0f, plotH))
                    // The line is drawn after the fill so it stays on top.
                    drawPath(linePath, lineColor, style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round))
                }
                // The cursor layer reads cursorIdx again and repeats the bounds check and plot
                // geometry of the first canvas, so its marker lines up with the curve.
                Canvas(Modifier.matchParentSize()) {
                    val idx = cursorIdx
                    if (idx != null && idx < xs.size && idx < y.size) {
                        val plotH = size.height - 18.dp.toPx()
                        val plotW = size.width - leftPad
                        // The marker uses the full-resolution sample. When the series is
                        // down-sampled, the dot sits on the exact value, which may lie between two
                        // drawn vertices.
                        val px = pxOf(leftPad, minX, spanX, plotW, xs[idx])
                        val py = pyOf(topV, spanY, plotH, y[idx])
                        drawLine(accent, Offset(px, 0f), Offset(px, plotH), strokeWidth = 1.dp.toPx())
                        drawCircle(lineColor, 5.dp.toPx(), Offset(px, py))
                    }
                }
            }
        }
    }
}

// SWOLF kartica za plivanje.
@Composable
fun SwimSwolfCard(swim: SwimSummary) {
    // The header shows the average SWOLF on the right when it is present. Each present statistic
    // below takes an equal-width column, so absent ones leave no gap. A trend line follows only
    // when there are at least two per-length values.
    val c = Theme.colors
    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Icon(Icons.Filled.Pool, null, Modifier.size(22.dp), tint = c.primary)
            Text(
                "SWOLF", color = c.primary, style = AppType.headline, fontWeight = FontWeight.SemiBold,
            )
            Row(Modifier.weight(1f)) {}
            swim.swolfAvg?.let { v ->
                Text(
                    "$v", color = c.primary, style = AppType.headline, fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Theme.Space.md),
        ) {
            swim.swolfAvg?.let { swimStat(stringResource(R.string.swim_swolf_avg), "$it") }
            swim.strokes?.let { swimStat(stringResource(R.string.swim_strokes), "$it") }
            swim.lengths?.let { swimStat(stringResource(R.string.swim_lengths), "$it") }
            // A pool length of zero or less is hidden; any other length is rounded to whole
            // metres, e.g. 25.0 → "25 m".
            swim.poolLengthM?.takeIf { it > 0 }?.let {
                swimStat(stringResource(R.string.swim_pool), "${it.roundToInt()} m")
            }
            swim.stroke?.let { swimStat(stringResource(R.string.swim_style), swimStrokeLabel(it)) }
        }
        if (swim.swolf.size >= 2) {
            val lineColor = c.primary
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(160.dp),
            ) {
                Canvas(Modifier.matchParentSize()) {
                    // Points are spread evenly by index, not by time. With n = 5 they sit at 0, ¼,
                    // ½, ¾ and full width. The guard n ≥ 2 keeps n - 1 non-zero.
                    val n = swim.swolf.size
                    val lo = swim.swolf.min().toFloat()
                    val hi = swim.swolf.max().toFloat()
                    // Pads by 10% of the range on each side, e.g. 30..40 → pad 1, top 41, span 12.
                    // An all-equal series uses a range of 1, so the pad is 0.1 and the line sits
                    // at mid-height.
                    val range = (hi - lo).takeIf { it > 0.001f } ?: 1f
                    val pad = range * 0.1f
                    val topV = hi + pad
                    val span = (topV - (lo - pad)).takeIf { it > 0.001f } ?: 1f
                    val path = Path()
                    swim.swolf.forEachIndexed { i, v ->
                        val px = i.toFloat() / (n - 1) * size.width
                        // Larger SWOLF values are drawn higher, as pyOf does for the main chart.
                        val py = (topV - v) / span * size.height
                        if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
                    }
                    drawPath(
                        path, lineColor,
                        style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round),
                    )
                }
            }
        }
    }
}

/**
 * The RowScope receiver gives access to weight, so every stat in the row gets an equal share of
 * the width.
 */
@Composable
private fun RowScope.swimStat(label: String, value: String) {
    val c = Theme.colors
    Column(
        Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(value, color = c.textPrimary, style = AppType.body, fontWeight = FontWeight.Bold)
        Text(label, color = c.textTertiary, style = AppType.caption)
    }
}

/**
 * Known stroke keys map to localized names; any other value is shown as received.
 */
@Composable
private fun swimStrokeLabel(stroke: String): String = when (stroke) {
    "freestyle" -> stringResource(R.string.swim_stroke_freestyle)
    "backstroke" -> stringResource(R.string.swim_stroke_backstroke)
    "breaststroke" -> stringResource(R.string.swim_stroke_breaststroke)
    "butterfly" -> stringResource(R.string.swim_stroke_butterfly)
    "mixed" -> stringResource(R.string.swim_stroke_mixed)
    else -> stroke
}

/**
 * Consulted only for an explicit metrics list; the default list checks speed and HR itself and
 * adds ELE without a check.
 */
private fun hasData(s: ActivityStreams, m: Metric) = when (m) {
    Metric.ELE -> s.eleM.isNotEmpty()
    Metric.SPEED -> s.speedMs.isNotEmpty()
    Metric.HR -> s.hr.isNotEmpty()
    Metric.CAD -> s.cadence.isNotEmpty()
    Metric.POW -> s.powerW.isNotEmpty()
}

/**
 * ELE follows the theme's primary colour, while the other metrics use fixed colours that do not
 * change with the theme.
 */
private fun colorFor(c: AppColors, m: Metric): Color = when (m) {
    Metric.ELE -> c.primary
    Metric.SPEED -> color(0xFF6B3D)
    Metric.HR -> color(0xFF5A4E)
    Metric.CAD -> color(0x2BB3A3)
    Metric.POW -> color(0x8B5CF6)
}

private fun iconFor(m: Metric): ImageVector = when (m) {
    Metric.ELE -> Icons.Filled.Landscape
    Metric.SPEED -> Icons.Filled.Speed
    Metric.HR -> Icons.Filled.Favorite
    Metric.CAD -> Icons.Filled.Autorenew
    Metric.POW -> Icons.Filled.Bolt
}

private fun nameFor(m: Metric): Int = when (m) {
    Metric.ELE -> R.string.metric_ele
    Metric.SPEED -> R.string.metric_speed
    Metric.HR -> R.string.metric_hr
    Metric.CAD -> R.string.metric_cad
    Metric.POW -> R.string.metric_pow
}

// "Lepe" vrednosti ose: korak 1/2/5/10 × 10^n, prvi podeok zaokružen na korak.
private fun niceTicks(min: Double, max: Double, count: Int): List<Double> {
    // An empty or inverted range, or a count below 1, returns only min.
    if (max <= min || count < 1) return listOf(min)
    val raw = (max - min) / count
    // Step selection example: range 84..316 with count 4 gives raw 58, mag 10, norm 5.8, so nice
    // is 50.
    val mag = 10.0.pow(floor(log10(raw)))
    val norm = raw / mag
    val nice = when {
        norm < 1.5 -> 1.0
        norm < 3.0 -> 2.0
        norm < 7.0 -> 5.0
        else -> 10.0
    } * mag
    // The first tick is the smallest step multiple at or above min, e.g. ceil(84 / 50) · 50 = 100.
    val first = ceil(min / nice) * nice
    val ticks = mutableListOf<Double>()
    var t = first
    // The 0.1% slack keeps a final tick equal to max from being lost to accumulated floating-point
    // error; the loop stops after 24 ticks.
    while (t <= max + nice * 0.001 && ticks.size < 24) {
        ticks.add(t)
        t += nice
    }
    // The list is empty only when the step exceeds what lies above the first multiple. For
    // example, count 1, min 1, max 9 gives nice 10 and first 10 > 9, so [1, 9] is returned.
    return ticks.ifEmpty { listOf(min, max) }
}

private fun formatTick(v: Double, decimals: Boolean) = when {
    // Exact zero, including -0.0 (which compares equal), is always written as "0".
    v == 0.0 -> "0"
    // Tick labels use the device locale, while the header readout uses Locale.US.
    // Two decimals where a step of 0.05 or 0.02 needs them (0.05, 0.15), else one.
    decimals -> "%.${if (abs(v * 10 - Math.round(v * 10)) > 1e-6) 2 else 1}f".format(Locale.getDefault(), v)
    else -> "${Math.round(v)}"
}

// When n is within the cap, return every index; otherwise return evenly spaced
// indices that keep the last point.
private fun plotIndices(n: Int, cap: Int): IntArray {
    // Example with n = 1000 and cap = 400: step = 999 / 399 ≈ 2.504, giving indices 0, 3, 5, 8, …
    // 999.
    if (n <= cap) return IntArray(n) { it }
    val last = n - 1
    // Reached only when n > cap, so the step is above 1, and cap must be at least 2 to avoid
    // dividing by zero.
    val step = last.toDouble() / (cap - 1)
    val out = ArrayList<Int>(cap)
    var prev = -1
    for (i in 0 until cap) {
        val idx = kotlin.math.min(last, (i * step).roundToInt())
        // Skips an index equal to the previous one, so the output stays strictly increasing.
        if (idx != prev) { out.add(idx); prev = idx }
    }
    // Appends the final sample if rounding left it out, so the drawn line always ends at the last
    // point.
    if (out.last() != last) out.add(last)
    return out.toIntArray()
}

// Indeks najbliže X tačke za poziciju prevlačenja.
private fun nearestIndexForX(xPx: Float, leftPad: Float, plotW: Float, minX: Double, spanX: Double, km: List<Double>): Int {
    // An empty list or a non-positive plot width yields 0; the cursor canvas and the header both
    // bounds-check the index before using it.
    if (km.isEmpty() || plotW <= 0f) return 0
    // Clamps the pixel to the plot and maps it back to a data value, e.g. leftPad 40, plotW 300,
    // minX 0, spanX 10, xPx 190 → 5.0. A drag into the Y gutter clamps to minX.
    val x = minX + ((xPx - leftPad) / plotW).coerceIn(0f, 1f) * spanX
    var best = 0; var dmin = Double.MAX_VALUE
    // Scans every sample, not only the drawn ones. On a tie the earlier index wins because the
    // comparison is strict.
    km.forEachIndexed { i, v -> val d = abs(v - x); if (d < dmin) { dmin = d; best = i } }
    return best
}

/**
 * Inverse of the mapping in nearestIndexForX: with the same numbers, v = 5.0 maps to 190 px.
 */
private fun pxOf(leftPad: Float, min: Double, span: Double, width: Float, v: Double) = (leftPad + (v - min) / span * width).toFloat()

/**
 * top maps to 0 and top - span maps to height, so larger values sit higher. For example, top 316,
 * span 232, height 166, v 200 → 83 px.
 */
private fun pyOf(top: Double, span: Double, height: Float, v: Double) = ((top - v) / span * height).toFloat()
