/*
 * Draws the app's Home and Stats screens and the small pieces they share, all in Jetpack Compose.
 * Both screens read one UiState and only display it; user actions go out through the lambda
 * parameters. The one piece of state kept here is the Stats chart range. Home stacks these
 * sections, split by SectionRule: a header, a Health Connect prompt, today's steps, an unclaimed
 * daily drop, and the claim and sync buttons. Stats shows today's metrics, a range-switchable
 * earnings chart, a seven-bar week view and the first eight ledger rows, each drawn by EarningRow.
 */
package app.pace.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowOutward
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.pace.UiState
import app.pace.data.EarningEntry
import app.pace.ui.components.BracketButton
import app.pace.ui.components.ButtonKind
import app.pace.ui.components.CoinAmount
import app.pace.ui.components.CoinMark
import app.pace.ui.components.EmptyState
import app.pace.ui.components.Pill
import app.pace.ui.components.ProgressTrack
import app.pace.ui.components.Region
import app.pace.ui.components.SectionLabel
import app.pace.ui.components.SectionRule
import app.pace.ui.components.SegmentRow
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale
import java.time.LocalDate
import kotlin.math.abs

// HOME

@Composable
fun HomeScreen(
    state: UiState,
    onConnectHealth: () -> Unit,
    onSync: () -> Unit,
    onClaim: () -> Unit,
    onNotLaunched: () -> Unit,
    onSettings: () -> Unit,
) {
    // The whole screen scrolls as one column, so sections can grow without clipping the buttons at
    // the bottom.
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .verticalScroll(rememberScrollState()),
    ) {
        // Header: "PACE" wordmark on the left, streak readout + settings on the right.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Metrics.gutter, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight(1f) makes the wordmark take all spare width, which pushes the streak and
            // settings icon to the right edge.
            Text(
                "PACE",
                style = TypeScale.section,
                color = Palette.textPrimary,
                modifier = Modifier.weight(1f),
            )
            // Streak readout from the daily rewards state.
            val streakDays = state.rewards?.daily?.streakDays?.takeIf { it > 0 }
            // streakDays is null when rewards or daily is missing, or when the streak is zero or
            // negative, so a zero streak hides the flame entirely rather than showing 0.
            if (streakDays != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Filled.LocalFireDepartment,
                        contentDescription = null,
                        tint = Palette.brand,
                        modifier = Modifier.size(16.dp),
                    )
                    Text(" $streakDays", style = TypeScale.numeric, color = Palette.brand)
                }
                // The gap sits inside the if, so the settings icon keeps no extra margin when
                // there is no streak.
                Spacer(Modifier.width(14.dp))
            }
            Icon(
                Icons.Filled.Settings,
                contentDescription = "Settings",
                tint = Palette.textSecondary,
                modifier = Modifier
                    .size(20.dp)
                    .clickable(onClick = onSettings),
            )
        }
        SectionRule()

        // Health Connect gate, only shown until permission is granted.
        if (!state.healthGranted) {
            // This block only renders while healthGranted is false; once granted, the prompt and
            // its rule drop out of the layout.
            Region("Health Connect") {
                Text(
                    "Pace needs your step count to work out what you have earned.",
                    style = TypeScale.body,
                    color = Palette.textSecondary,
                )
                Spacer(Modifier.height(12.dp))
                BracketButton(title = "Connect Health Connect", onClick = onConnectHealth)
            }
            SectionRule()
        }

        // Step counter: the hero number, with progress toward the next token underneath.
        Region("Steps today") {
            Row(verticalAlignment = Alignment.Bottom) {
                Text("${state.todaySteps}", style = TypeScale.mega, color = Palette.textPrimary)
                Spacer(Modifier.width(8.dp))
                Text(
                    "steps",
                    style = TypeScale.section,
                    color = Palette.textSecondary,
                    modifier = Modifier.padding(bottom = 6.dp),
                )
                Spacer(Modifier.weight(1f))
                // A goal of zero or less is treated as unset, and the pill is hidden.
                if (state.dailyStepGoal > 0) {
                    Pill("goal ${state.dailyStepGoal}")
                }
            }
            Spacer(Modifier.height(12.dp))
            // The bar shows progress through the current token only. For example, 2350 steps with
            // 1000 steps per token gives 350 / 1000 = 0.35. stepsPerToken must be above zero for
            // the integer remainder to work.
            ProgressTrack(fraction = (state.todaySteps % state.stepsPerToken).toFloat() / state.stepsPerToken)
            Spacer(Modifier.height(8.dp))
            // The remaining-steps figure comes straight from state, not from the fraction above.
            Text(
                "${state.stepsToNextToken} steps to your next token",
                style = TypeScale.caption,
                color = Palette.textSecondary,
            )
        }
        SectionRule()

        // A daily drop that has not been claimed yet.
        val daily = state.rewards?.daily?.takeIf { !it.claimed }
        // The drop is shown only while one exists and is unclaimed, so claiming it removes this
        // section on the next state update.
        if (daily != null) {
            Region("Waiting for you") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Filled.CardGiftcard,
                        contentDescription = null,
                        tint = Palette.textSecondary,
                        modifier = Modifier.size(20.dp),
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        "Daily drop ready",
                        style = TypeScale.bodyStrong,
                        color = Palette.textPrimary,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        "+${daily.amountTokens} ${state.symbol}",
                        style = TypeScale.numeric,
                        color = Palette.brand,
                    )
                }
            }
            SectionRule()
        }

        // Ready-to-claim balance + the claim and sync actions.
        Region("Ready to claim") {
            CoinAmount(state.balanceTokens, state.symbol)
            Spacer(Modifier.height(14.dp))
            // Busy wins over every other label. Before payouts are live the button just reads
            // "Claim" but stays enabled, and the click goes to onNotLaunched instead of onClaim,
            // based on the state from the last composition.
            BracketButton(
                when {
                    state.busy -> "Working…"
                    !state.payoutsLive -> "Claim"
                    else -> "Claim ${state.balanceTokens} ${state.symbol}"
                },
                enabled = !state.busy,
                onClick = {
                    if (state.payoutsLive) onClaim() else onNotLaunched()
                },
            )
            Spacer(Modifier.height(10.dp))
            // Syncing is blocked both while busy and before Health Connect permission exists,
            // because there is nothing to read steps from.
            BracketButton(
                if (state.busy) "Syncing…" else "Sync steps",
                kind = ButtonKind.Secondary,
                enabled = !state.busy && state.healthGranted,
                onClick = onSync,
            )
            Spacer(Modifier.height(10.dp))
        }
        SectionRule()
        Spacer(Modifier.height(28.dp))
    }
}

// STATS

@Composable
fun StatsScreen(
    state: UiState,
    onOpenHistory: () -> Unit,
    onOpenCalendar: () -> Unit,
) {
    // The range is held with remember, not rememberSaveable, so it returns to Week whenever this
    // screen leaves composition.
    var range by remember { mutableStateOf(ChartRange.Week) }

    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .verticalScroll(rememberScrollState()),
    ) {
        Region("Activity today") {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Metric("Steps", "${state.todaySteps}", Modifier.weight(1f))
                Metric("Earned", "${state.todayTokens} ${state.symbol}", Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Metric("Goal", "${state.dailyStepGoal}", Modifier.weight(1f))
                // A missing rewards or daily record shows as a 0-day streak here, whereas Home
                // hides the streak in that case.
                Metric("Streak", "${state.rewards?.daily?.streakDays ?: 0} days", Modifier.weight(1f))
            }
        }
        SectionRule()

        Region("Earned over time") {
            // The segment index maps both ways through ChartRange.entries order, so reordering the
            // enum changes which label maps to which range.
            SegmentRow(
                options = ChartRange.entries.map { it.label },
                selectedIndex = ChartRange.entries.indexOf(range),
                onSelect = { range = ChartRange.entries[it] },
            )
            Spacer(Modifier.height(16.dp))
            EarningsChart(state, range)
            Spacer(Modifier.height(16.dp))
            BracketButton("Open calendar", kind = ButtonKind.Secondary, onClick = onOpenCalendar)
        }
        SectionRule()

        Region("This week") {
            WeekBars(state)
        }
        SectionRule()

        // The header shows the claimable balance, while the rows below list individual ledger
        // entries.
        Region(title = "Earnings", trailing = "${state.balanceTokens} ${state.symbol}") {
            if (state.earnings.isEmpty()) {
                EmptyState(
                    "Nothing yet",
                    "Walk ${state.stepsPerToken} steps to mint your first token.",
                    Icons.Filled.DirectionsWalk,
                )
            } else {
                // Only the first eight entries, in the order state gives them, appear here; "See
                // all" appears only when the list is not empty.
                state.earnings.take(8).forEach { EarningRow(it, state) }
                Spacer(Modifier.height(12.dp))
                BracketButton("See all", kind = ButtonKind.Secondary, onClick = onOpenHistory)
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

/** The Stats mark: a dial ring with its needle, drawn in [trace]. */
@Composable
fun DialMarkIcon(size: Dp, trace: Color) {
    Canvas(Modifier.size(size)) {
        // The stroke is 10% of the smaller side. The radius takes a whole stroke off the
        // half-size, and the ring is centred on that radius, so half a stroke stays as margin. On
        // a 40 px canvas the stroke is 4, r is 16 and the outer edge sits at 18.
        val stroke = this.size.minDimension * 0.1f
        val r = this.size.minDimension / 2 - stroke
        drawCircle(trace, radius = r, style = Stroke(stroke))
        // The needle runs from the centre up and to the right at 45 degrees, since canvas y grows
        // downward. With r = 16 it ends 8.8 px right of and 8.8 px above the centre.
        drawLine(trace, center, Offset(center.x + r * 0.55f, center.y - r * 0.55f), stroke, StrokeCap.Round)
    }
}

/**
 * Renders one labelled figure on a rounded surface tile. Callers pass a weight modifier so that
 * two tiles share a row equally.
 */
@Composable
private fun Metric(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .clip(RoundedCornerShape(Metrics.radiusControl))
            .background(Palette.surface)
            .padding(Metrics.rowPadding),
    ) {
        SectionLabel(label)
        Spacer(Modifier.height(6.dp))
        Text(value, style = TypeScale.numericLarge, color = Palette.textPrimary)
    }
}

/** The week as bars, with the last (today's) bar in full brand color. */
@Composable
private fun WeekBars(state: UiState) {
    val values = state.weekTokens
    // Falling back to 1 and then forcing at least 1 keeps the division below from dividing by zero
    // when the list is empty or every day is zero.
    val max = (values.maxOrNull() ?: 1).coerceAtLeast(1)
    // The date is read from the system clock in the default zone on each recomposition, so labels
    // shift after midnight once the screen redraws.
    val today = LocalDate.now()
    Row(
        Modifier
            .fillMaxWidth()
            .height(120.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        values.forEachIndexed { index, amount ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // The last element is treated as today, so weekTokens must be ordered oldest first
                // and end on today.
                val isToday = index == values.lastIndex
                // The height is 6 dp plus the share of the maximum times 88 dp. With a max of 10
                // and an amount of 5, that is 6 + 44 = 50 dp. Zero days still show a 6 dp stub,
                // and the tallest bar is 94 dp inside the 120 dp row.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height((6 + (amount.toFloat() / max) * 88).dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            if (isToday) Palette.brand else Palette.brand.copy(alpha = 0.28f),
                        ),
                )
                Spacer(Modifier.height(8.dp))
                // Each bar carries its own day's initial, counting back from today on the last bar.
                val day = today.minusDays((values.lastIndex - index).toLong())
                // The label is the first letter of the DayOfWeek enum name, so "MONDAY" becomes
                // "M"; Tuesday and Thursday both show "T", and Saturday and Sunday both show "S".
                Text(day.dayOfWeek.name.take(1), style = TypeScale.caption, color = Palette.textFaint)
            }
        }
    }
}

// Activity row: coin for earnings, icon for system events

/** One row of the earnings ledger: kind glyph + label, signed amount as the trailing figure. */
@Composable
fun EarningRow(entry: EarningEntry, state: UiState) {
    // Zero counts as a credit, so a 0 entry shows with "+" and the positive colour.
    val credit = entry.lamports >= 0
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only "steps" entries get the coin mark; every other kind gets a Material icon.
        if (entry.kind == "steps") {
            CoinMark(size = 28.dp)
        } else {
            // Any kind not listed falls back to a plain circle, so new kinds still render a row.
            val glyph = when (entry.kind) {
                "daily_drop" -> Icons.Filled.CardGiftcard
                "badge" -> Icons.Filled.EmojiEvents
                "weekly_bonus" -> Icons.Filled.CalendarMonth
                "onboarding" -> Icons.Filled.Inventory2
                "withdrawal" -> Icons.Filled.ArrowOutward
                else -> Icons.Filled.Circle
            }
            Icon(glyph, contentDescription = null, tint = Palette.textSecondary, modifier = Modifier.size(28.dp))
        }
        Spacer(Modifier.width(12.dp))
        // The label comes from the raw kind string, e.g. "weekly_bonus" becomes "Weekly bonus".
        Text(
            entry.kind.replace('_', ' ').replaceFirstChar { it.uppercase() },
            style = TypeScale.bodyStrong,
            color = Palette.textPrimary,
            modifier = Modifier.weight(1f),
        )
        // The sign is added here and state.tokens formats only the magnitude. Debits use the
        // typographic minus sign rather than a hyphen, and they get the secondary colour instead
        // of the positive one.
        Text(
            (if (credit) "+" else "−") + state.tokens(abs(entry.lamports)) + " " + state.symbol,
            style = TypeScale.numeric,
            color = if (credit) Palette.positive else Palette.textSecondary,
        )
    }
}
