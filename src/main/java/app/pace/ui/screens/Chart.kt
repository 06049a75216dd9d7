/*
 * Draws a line chart of per-day token earnings, with a readout row, a long-press scrub gesture and
 * up to six date labels. EarningsChart gets its points from buildSeries and keeps one piece of
 * shared state, the touched index. The drag handlers write that index, and both the readout row
 * and the canvas highlight read it. buildSeries returns either every recorded day in sorted order,
 * or a fixed window ending today with missing days set to 0.
 */
package app.pace.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import app.pace.UiState
import app.pace.ui.components.SectionLabel
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale
import java.time.LocalDate

@Composable
fun EarningsChart(
    state: UiState,
    range: ChartRange,
    modifier: Modifier = Modifier,
) {
    // The series is rebuilt only when the earnings list or the range changes.
    val series = remember(state.dailyEarnings, range) { buildSeries(state, range) }
    var touched by remember { mutableStateOf<Int?>(null) }

    // Clamping to at least 1 keeps the y division below from dividing by zero when the series is
    // empty or every value is 0.
    val maxValue = (series.maxOfOrNull { it.second } ?: 0).coerceAtLeast(1)
    val lineColor = Palette.brand
    val axisColor = Palette.border
    val dotColor = Palette.brand

    Column(modifier = modifier.fillMaxWidth()) {
        // ── Readout row: selected day + value, else latest day ─────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .height(34.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no touch, the latest point is shown. On an empty series lastIndex is -1, so it
            // is clamped to 0, getOrNull returns null, and the row stays blank.
            val shown = series.getOrNull(touched ?: series.lastIndex.coerceAtLeast(0))
            shown?.let { (day, tokens) ->
                Column {
                    SectionLabel(day)
                    Text("$tokens ${state.symbol}", style = TypeScale.numericLarge, color = Palette.textPrimary)
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // ── Canvas + gestures ──────────────────────────────────────────────────
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .pointerInput(series) {
                    detectDragGesturesAfterLongPress(
                        onDragStart = {
                            if (series.isNotEmpty()) {
                                // The finger's x fraction maps to an index by truncation. For
                                // example, with width 300 and 7 points, x=140 gives 140/300*6=2.8,
                                // which becomes index 2. The clamp handles touches outside the
                                // canvas.
                                touched = ((it.x / size.width) * (series.size - 1)).toInt()
                                    .coerceIn(0, series.lastIndex)
                            }
                        },
                        onDragEnd = { touched = null },
                        onDragCancel = { touched = null },
                        onDrag = { change, _ ->
                            if (series.isNotEmpty()) {
                                touched = ((change.position.x / size.width) * (series.size - 1)).toInt()
                                    .coerceIn(0, series.lastIndex)
                            }
                        },
                    )
                }
        ) {
            // With fewer than two points, stepX would divide by zero, so nothing is drawn.
            if (series.size < 2) return@Canvas
            val stepX = size.width / (series.size - 1)

            // bottom axis line
            drawLine(axisColor, Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 1f)

            val path = Path()
            series.forEachIndexed { i, (_, v) ->
                val x = i * stepX
                // The 0.9 factor leaves 10% headroom at the top. For example, with a height of
                // 150px the maximum value lands at y=15.
                val y = size.height - (v.toFloat() / maxValue) * size.height * 0.9f
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            drawPath(path, lineColor, style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round))

            // The guide line and dot use the same x step and y formula as the path, so the dot
            // sits on the line.
            touched?.let { i ->
                val x = i * stepX
                drawLine(axisColor, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
                val y = size.height - (series[i].second.toFloat() / maxValue) * size.height * 0.9f
                drawCircle(dotColor, radius = 4.dp.toPx(), center = Offset(x, y))
            }
        }

        Spacer(Modifier.height(8.dp))

        // ── X labels (≤6) ──────────────────────────────────────────────────────
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Up to six points get one label each. Longer series get six evenly spaced indices
            // that always include the first and last. For example, size 30 gives 0, 5, 11, 17, 23
            // and 29.
            val tickIdx = if (series.size <= 6) series.indices.toList()
            else (0 until 6).map { (series.size - 1) * it / 5 }
            // For yyyy-MM-dd day strings, takeLast(5) keeps the MM-dd part. Indices outside the
            // series get an empty label.
            tickIdx.forEach { i ->
                Text(
                    series.getOrNull(i)?.first?.takeLast(5) ?: "",
                    modifier = Modifier.weight(1f),
                    style = TypeScale.caption,
                    color = Palette.textFaint,
                )
            }
        }
    }
}

// ── Series ─────────────────────────────────────────────────────────────────────

/** Build a (date, tokens) series for the selected range, filling missing days with 0. */
private fun buildSeries(state: UiState, range: ChartRange): List<Pair<String, Int>> {
    val list = state.dailyEarnings
    // If two entries share a day, associate keeps the later entry's value.
    val byDate = list.associate { it.day to state.tokens(it.baseUnits) }
    if (range == ChartRange.All) {
        // For All, only recorded days appear, so gaps are not filled with zeros.
        return list.sortedBy { it.day }.map { it.day to state.tokens(it.baseUnits) }
    }
    // LocalDate.now uses the system default time zone to decide which day is today.
    val today = LocalDate.now()
    // Counting down from range.days-1 orders the window oldest first. For example, 7 days gives
    // today-6 through today. Lookups match only days stored in LocalDate's yyyy-MM-dd form.
    return (range.days - 1 downTo 0).map { ago ->
        val d = today.minusDays(ago.toLong()).toString()
        d to (byDate[d] ?: 0)
    }
}
