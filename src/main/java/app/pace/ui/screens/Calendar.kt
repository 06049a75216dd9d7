/*
 * Shows an earnings calendar sheet that switches between a month grid, a twelve-month year grid
 * and one summary card per year. CalendarScreen turns state.dailyEarnings into a map from date
 * string to token count, finds the highest-earning key, and hands that map to whichever view the
 * scope picks. The scope, the month being viewed and the tapped day live only in CalendarScreen;
 * the child composables report taps and stepper clicks back through callbacks. Every view matches
 * days by string: MonthGrid by the exact yyyy-MM-dd text of LocalDate.toString, YearGrid by a
 * year-month prefix and AllTime by the first four characters, so keys in any other form are never
 * shown.
 */
package app.pace.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.pace.UiState
import app.pace.ui.components.Card
import app.pace.ui.components.EmptyState
import app.pace.ui.components.SectionLabel
import app.pace.ui.components.SegmentRow
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale
import java.time.YearMonth
import java.util.Locale

/**
 * The earnings calendar.
 *
 * Three scopes. MONTH tints each day by its tokens relative to the best day,
 * YEAR sums the tokens per month, ALL TIME shows one card per year.
 */

private enum class Scope { Month, Year, All }

/**
 * Owns all calendar state and draws the headline above the grid for the current scope.
 */
@Composable
fun CalendarScreen(state: UiState, onClose: () -> Unit) {
    var scope by remember { mutableStateOf(Scope.Month) }
    // One anchor serves both stepping modes: Year scope moves it by whole years and keeps its
    // month, so going back to Month scope resumes at that month in the new year.
    var anchor by remember { mutableStateOf(YearMonth.now()) }
    // Stays set while paging months, so the headline can show a day that is no longer on screen;
    // only a scope change clears it.
    var selected by remember { mutableStateOf<String?>(null) }

    // Tokens earned per day, keyed by ISO date.
    val byDay = remember(state.dailyEarnings) {
        // If two entries share a day, associate keeps the last one.
        state.dailyEarnings.associate { it.day to state.tokens(it.baseUnits) }
    }
    // Null when there are no entries; on ties maxByOrNull keeps the first entry it meets.
    val bestKey = remember(byDay) { byDay.maxByOrNull { it.value }?.key }

    Sheet("Earnings", onClose) {
        Column(Modifier.padding(horizontal = Metrics.gutter)) {
            // Relies on the labels being in the same order as the Scope entries, because the
            // tapped index goes straight into Scope.entries.
            SegmentRow(listOf("Month", "Year", "All time"), scope.ordinal) {
                scope = Scope.entries[it]
                selected = null
            }
            Spacer(Modifier.height(16.dp))

            // The headline shows the selected day, falling back to the best day.
            val headline = selected ?: bestKey
            // Shows 0 when there is neither a selection nor any data.
            val headlineValue = headline?.let { byDay[it] } ?: 0
            Column {
                // The "Best day" label appears only when nothing is selected; tapping the best day
                // itself shows its date string instead.
                SectionLabel(
                    headline?.let { if (it == bestKey && selected == null) "Best day" else it }
                        ?: "Nothing yet",
                )
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    // Unlike the label, the gold colour depends only on whether the headline is
                    // the best day, so it also applies when that day is tapped.
                    Text(
                        "$headlineValue",
                        color = if (headline == bestKey && headline != null) Palette.gold else Palette.textPrimary,
                        style = TypeScale.mega,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        state.symbol,
                        color = Palette.textSecondary,
                        style = TypeScale.section,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            when (scope) {
                Scope.Month -> MonthGrid(
                    anchor, byDay, bestKey, selected,
                    onPrev = { anchor = anchor.minusMonths(1) },
                    onNext = { anchor = anchor.plusMonths(1) },
                    onSelect = { selected = it },
                )
                Scope.Year -> YearGrid(
                    anchor.year, byDay, state.symbol,
                    onPrev = { anchor = anchor.minusYears(1) },
                    onNext = { anchor = anchor.plusYears(1) },
                )
                Scope.All -> AllTime(byDay, state.symbol)
            }
            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * A label centred between two tappable arrows, shared by the month and year views.
 */
@Composable
private fun Stepper(label: String, onPrev: () -> Unit, onNext: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("‹",
            color = Palette.textSecondary, style = TypeScale.numericBig,
            modifier = Modifier.clickable(onClick = onPrev).padding(horizontal = 10.dp))
        Text(label,
            color = Palette.textPrimary, style = TypeScale.section,
            modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
        Text("›",
            color = Palette.textSecondary, style = TypeScale.numericBig,
            modifier = Modifier.clickable(onClick = onNext).padding(horizontal = 10.dp))
    }
}

/**
 * Lays the month out as a Monday-first grid of square day cells, each tinted by its earnings and
 * tappable to select.
 */
@Composable
private fun MonthGrid(
    month: YearMonth,
    byDay: Map<String, Int>,
    bestKey: String?,
    selected: String?,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onSelect: (String) -> Unit,
) {
    // Builds the title from the English enum name, so MARCH becomes "March" whatever the device
    // locale.
    Stepper(
        "${month.month.name.lowercase().replaceFirstChar { it.uppercase() }} ${month.year}",
        onPrev, onNext,
    )
    Spacer(Modifier.height(14.dp))
    val dow = listOf("M", "T", "W", "T", "F", "S", "S")
    Row(Modifier.fillMaxWidth()) {
        dow.forEach {
            Text(it, modifier = Modifier.weight(1f),
                color = Palette.textFaint, style = TypeScale.caption, textAlign = TextAlign.Center)
        }
    }
    Spacer(Modifier.height(8.dp))

    // DayOfWeek.value runs from Monday 1 to Sunday 7, so a month starting on a Wednesday gets 2
    // empty leading cells.
    val lead = month.atDay(1).dayOfWeek.value - 1 // Monday = 1
    val cells = List(lead) { null } + (1..month.lengthOfMonth()).toList()
    // The maximum is taken over all days ever earned, not just this month, so tints compare
    // against the all-time best; coercing to at least 1 avoids dividing by zero when the map is
    // empty or all zeros.
    val max = (byDay.values.maxOrNull() ?: 1).coerceAtLeast(1)

    // A 31-day month starting on a Sunday has 6 + 31 = 37 cells, giving five full rows and a last
    // row of 2.
    for (rowCells in cells.chunked(7)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            for (d in rowCells) {
                if (d == null) {
                    Spacer(Modifier.weight(1f).aspectRatio(1f))
                    continue
                }
                // Produces the same yyyy-MM-dd text that byDay is keyed by.
                val key = month.atDay(d).toString()
                val tokens = byDay[key] ?: 0
                // Requiring tokens above zero keeps a zero-earning best key from turning gold.
                val isBest = key == bestKey && tokens > 0
                val fill = when {
                    isBest -> Palette.gold.copy(alpha = 0.22f)
                    // Alpha scales from 0.1 to 0.55; with a maximum of 200, a 50-token day gets
                    // 0.1 + 0.45 × 0.25 = 0.2125.
                    tokens > 0 -> Palette.brand.copy(alpha = 0.1f + 0.45f * (tokens.toFloat() / max))
                    else -> Color.Transparent
                }
                // The border is always drawn, just transparent when unselected, so selecting a day
                // does not change the cell's size.
                val ring = if (key == selected) Palette.brand else Color.Transparent
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(Metrics.radiusChip))
                        .background(fill)
                        .border(Metrics.hairline, ring, RoundedCornerShape(Metrics.radiusChip))
                        .clickable { onSelect(key) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        d.toString(),
                        color = when {
                            isBest -> Palette.gold
                            tokens > 0 -> Palette.textPrimary
                            else -> Palette.textFaint
                        },
                        style = TypeScale.caption,
                    )
                }
            }
            // Pads a short last row with weighted spacers so its cells keep the same width as full
            // rows.
            repeat(7 - rowCells.size) { Spacer(Modifier.weight(1f)) }
        }
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * Shows the twelve monthly totals for one year in a 4 × 3 grid, followed by the yearly sum.
 */
@Composable
private fun YearGrid(
    year: Int,
    byDay: Map<String, Int>,
    symbol: String,
    onPrev: () -> Unit,
    onNext: () -> Unit,
) {
    Stepper(year.toString(), onPrev, onNext)
    Spacer(Modifier.height(14.dp))

    val names = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    // Locale.ROOT keeps ASCII digits in the prefix, zero-padding the year to four places and the
    // month to two, so month 3 matches keys containing "-03-". The whole map is filtered once per
    // month.
    val totals = (1..12).map { m ->
        val prefix = "%04d-%02d".format(Locale.ROOT, year, m)
        byDay.filterKeys { it.startsWith(prefix) }.values.sum()
    }
    // chunked(3) gives four rows of three months, and idx = row × 3 + i maps each cell back to its
    // month name.
    totals.chunked(3).forEachIndexed { row, rowVals ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            rowVals.forEachIndexed { i, tokens ->
                val idx = row * 3 + i
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(Metrics.radiusControl))
                        .background(if (tokens > 0) Palette.brand.copy(alpha = 0.1f) else Palette.surface)
                        .padding(vertical = 14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(names[idx], color = Palette.textSecondary, style = TypeScale.caption)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "$tokens",
                        color = if (tokens > 0) Palette.textPrimary else Palette.textFaint,
                        style = TypeScale.numericLarge,
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
    Spacer(Modifier.height(10.dp))
    // Adds up the same twelve totals shown in the grid.
    Text("${totals.sum()} $symbol this year",
        color = Palette.textSecondary, style = TypeScale.caption)
}

/** One card per year, newest first. */
@Composable
private fun AllTime(byDay: Map<String, Int>, symbol: String) {
    // A plain string sort puts newer years first only because every year has four digits.
    val years = byDay.keys.map { it.take(4) }.distinct().sortedDescending()
    if (years.isEmpty()) {
        EmptyState("Nothing yet", "Walk to start filling this in.")
        return
    }
    years.forEach { y ->
        val tokens = byDay.filterKeys { it.startsWith(y) }.values.sum()
        // The same prefix filter runs a second time here; days are counted only if they have
        // positive tokens, so stored zero-token entries are not counted as walked.
        val days = byDay.filterKeys { it.startsWith(y) }.values.count { it > 0 }
        Card {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(y, color = Palette.textPrimary, style = TypeScale.bodyStrong)
                    Text("$days days walked", color = Palette.textSecondary, style = TypeScale.caption)
                }
                Text("$tokens $symbol", color = Palette.brand, style = TypeScale.numeric)
            }
        }
        Spacer(Modifier.height(10.dp))
    }
}
