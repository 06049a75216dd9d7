/*
 * Renders the rewards screen from one UiState. It shows a seven-day onboarding ladder until
 * onboarding is finished, then the daily drop and weekly step cards, then a four-badge preview.
 * Each section is drawn only when its part of the state is non-null. User actions are not handled
 * here: they are passed up through the callback lambdas for collecting, claiming a day, opening
 * the badge list and tapping a badge. BadgeTile and BadgeMark are public and draw a Badge either
 * lit with its reward or dimmed with a progress ring, using badgeIcon to turn the badge's icon
 * name into a Material icon.
 */
package app.pace.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowOutward
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BeachAccess
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.Hexagon
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MilitaryTech
import androidx.compose.material.icons.filled.NightlightRound
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.pace.UiState
import app.pace.data.Badge
import app.pace.data.OnboardingStep
import app.pace.data.RewardsState
import app.pace.ui.components.BracketButton
import app.pace.ui.components.ButtonKind
import app.pace.ui.components.Card
import app.pace.ui.components.ProgressTrack
import app.pace.ui.components.Region
import app.pace.ui.components.SectionRule
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

/** Streak, the first-week ladder and badges. */
@Composable
fun RewardsScreen(
    state: UiState,
    onCollectDaily: () -> Unit,
    onClaimStep: (Int) -> Unit,
    onOpenBadges: () -> Unit,
    onBadgeTap: (Badge) -> Unit,
) {
    // All sections share one vertically scrolling column, so a long ladder and the cards below it
    // scroll together; rememberScrollState keeps the scroll position across recompositions.
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .verticalScroll(rememberScrollState()),
    ) {
        // First week — the 7-day ladder, shown until onboarding is finished.
        state.onboarding?.takeIf { !it.finished }?.let { ob ->
            Region("First week", "${ob.steps.count { it.claimed }}/7") {
                // Each step is followed by a 10dp spacer, so the gap also appears after the last
                // row. The claim callback receives step.day, not the step's position in the list.
                ob.steps.forEach { step ->
                    LadderRow(step, state) { onClaimStep(step.day) }
                    Spacer(Modifier.height(10.dp))
                }
            }
            // The rule is inside the let, so it appears only when the ladder section is shown; the
            // same holds for the other two sections.
            SectionRule()
        }

        // Streak — the daily collect card, then the streak card.
        state.rewards?.let { r ->
            Region("Streak", "${r.daily.streakDays} days") {
                // The collect card comes before the weekly card; both read from the same
                // RewardsState.
                Card { streakCollectContent(r, state, onCollectDaily) }
                Spacer(Modifier.height(10.dp))
                Card { streakInfoContent(r) }
            }
            SectionRule()
        }

        // Badges — a preview of four tiles and a link to the full list.
        state.badges?.let { badges ->
            Region("Badges", "${badges.earnedCount}/${badges.totalCount}") {
                // The preview is capped at four tiles; with fewer badges, take returns them all
                // and the row shows fewer tiles.
                val previewCount = 4
                // Earned badges sort first, then by fraction from high to low. Example: earned A
                // (1.0), unearned B (0.8), unearned C (0.2) gives A, B, C. The sort is stable, so
                // exact ties keep their list order.
                val preview = badges.badges
                    .sortedWith(compareByDescending<Badge> { it.earned }.thenByDescending { it.fraction })
                    .take(previewCount)
                // Every tile gets weight 1f, so when fewer than four badges exist the tiles widen
                // to fill the whole row.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Equal-width tiles.
                    preview.forEach { badge ->
                        BadgeTile(badge, symbol = state.symbol, modifier = Modifier.weight(1f)) {
                            onBadgeTap(badge)
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
                // The label counts totalCount from the state, not the size of the badges list.
                BracketButton("See all ${badges.totalCount} badges", kind = ButtonKind.Secondary, onClick = onOpenBadges)
            }
            SectionRule()
        }

        Spacer(Modifier.height(28.dp))
    }
}

/** Today's drop: its amount with the streak multiplier, collected once a day. */
@Composable
private fun streakCollectContent(r: RewardsState, state: UiState, onCollectDaily: () -> Unit) {
    // The left column takes all remaining width through its weight, so the token amount is pushed
    // to the right edge.
    val daily = r.daily
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("Today's drop", style = TypeScale.bodyStrong, color = Palette.textPrimary)
            Text(
                "${daily.streakDays}-day streak · ${"%.1f".format(daily.multiplier)}x",
                style = TypeScale.caption,
                color = Palette.textSecondary,
            )
        }
        // The amount comes straight from the state; the multiplier shown above is displayed only
        // and is not applied here.
        Text("+${daily.amountTokens} ${state.symbol}", style = TypeScale.numericLarge, color = Palette.brand)
    }
    Spacer(Modifier.height(12.dp))
    // Once collected, the button is replaced by a countdown. With whole seconds, 5430 gives 5430 /
    // 3600 = 1 hour and 5430 % 3600 = 1830, then 1830 / 60 = 30 minutes, shown as "1h 30m".
    // Leftover seconds are dropped.
    if (daily.claimed) {
        Text(
            "Collected · next drop in ${daily.resetsInSeconds / 3600}h ${daily.resetsInSeconds % 3600 / 60}m",
            style = TypeScale.caption,
            color = Palette.textFaint,
        )
    } else {
        // While the state is busy the button is disabled and relabelled, so repeated taps do not
        // fire onCollectDaily again.
        BracketButton(if (state.busy) "Working…" else "Collect", enabled = !state.busy, onClick = onCollectDaily)
    }
}

/** The week's steps towards its bonus. */
@Composable
private fun streakInfoContent(r: RewardsState) {
    // Shows the week's steps against the target, a progress bar and the bonus.
    val weekly = r.weekly
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("This week", style = TypeScale.bodyStrong, color = Palette.textPrimary, modifier = Modifier.weight(1f))
        Text("${weekly.steps} / ${weekly.targetSteps} steps", style = TypeScale.numeric, color = Palette.textSecondary)
    }
    Spacer(Modifier.height(10.dp))
    // Converting to float before dividing avoids integer division: 6000 / 10000 gives 0.6. A zero
    // target gives 0f instead of dividing by zero. A value above 1 is passed on unclamped.
    ProgressTrack(if (weekly.targetSteps > 0) weekly.steps.toFloat() / weekly.targetSteps else 0f)
    Spacer(Modifier.height(8.dp))
    // The caption turns to the positive colour once the weekly bonus is claimed.
    Text(
        "+${weekly.bonusTokens} bonus · ${weekly.daysRemaining} days left",
        style = TypeScale.caption,
        color = if (weekly.claimed) Palette.positive else Palette.textFaint,
    )
}

/**
 * Draws one day of the onboarding ladder: a status circle, the day and its kind, and the reward
 * text.
 */
@Composable
private fun LadderRow(step: OnboardingStep, state: UiState, onClaim: () -> Unit) {
    // The card is highlighted and tappable only while the step is claimable; otherwise onClick is
    // null and taps do nothing.
    Card(selected = step.claimable, onClick = if (step.claimable) onClaim else null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // In the circle background, claimed wins over unlocked, and unlocked wins over locked.
            Box(
                Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(
                        when {
                            step.claimed -> Palette.positive.copy(alpha = 0.16f)
                            step.unlocked -> Palette.brand.copy(alpha = 0.16f)
                            else -> Palette.surfaceRaised
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Claimed is checked before mystery, so a claimed mystery day shows a check.
                // Mystery is checked before unlocked, so a locked mystery day still shows the box,
                // not the lock.
                Icon(
                    when {
                        step.claimed -> Icons.Filled.Check
                        step.mystery -> Icons.Filled.Inventory2
                        step.unlocked -> Icons.Filled.CardGiftcard
                        else -> Icons.Filled.Lock
                    },
                    contentDescription = null,
                    tint = when {
                        step.claimed -> Palette.positive
                        step.unlocked -> Palette.brand
                        else -> Palette.textFaint
                    },
                    modifier = Modifier.size(15.dp),
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // Locked days use the secondary colour so unlocked days stand out.
                Text(
                    "Day ${step.day}",
                    style = TypeScale.bodyStrong,
                    color = if (step.unlocked) Palette.textPrimary else Palette.textSecondary,
                )
                Text(
                    if (step.mystery) "Mystery box" else "Walk to your goal",
                    style = TypeScale.caption,
                    color = Palette.textFaint,
                )
            }
            // A recorded claimedTokens value wins, showing the amount actually received. A mystery
            // day shows a fixed range. A claimable day shows "Collect n" without the symbol. A
            // null tokens value is shown as 0.
            val reward = when {
                step.claimedTokens != null -> "+${step.claimedTokens} ${state.symbol}"
                step.mystery -> "10–50 ${state.symbol}"
                step.claimable -> "Collect ${step.tokens ?: 0}"
                else -> "+${step.tokens ?: 0} ${state.symbol}"
            }
            // The colour follows the same claimed, then unlocked, then locked order as the icon
            // tint.
            Text(
                reward,
                style = TypeScale.numeric,
                color = when {
                    step.claimed -> Palette.positive
                    step.unlocked -> Palette.brand
                    else -> Palette.textFaint
                },
            )
        }
    }
}

/** A badge tile — lit with its token reward on earn, otherwise a ring + progress. */
@Composable
fun BadgeTile(badge: Badge, symbol: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clip comes before background and border so both follow the rounded corners. The whole tile,
    // padding included, is the click target.
    Column(
        modifier
            .clip(RoundedCornerShape(Metrics.radiusControl))
            .background(if (badge.earned) Palette.brand.copy(alpha = 0.08f) else Palette.surface)
            .border(
                BorderStroke(
                    Metrics.hairline,
                    if (badge.earned) Palette.brand.copy(alpha = 0.35f) else Palette.border,
                ),
                RoundedCornerShape(Metrics.radiusControl),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 13.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The mark is fixed at 40dp, so the sizes derived in BadgeMark are taken from that value.
        BadgeMark(badge, 40.dp)
        Spacer(Modifier.height(8.dp))
        Text(
            badge.title,
            // A minimum height keeps the tiles lined up.
            Modifier.heightIn(min = 30.dp),
            color = if (badge.earned) Palette.textPrimary else Palette.textSecondary,
            style = TypeScale.caption,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
        Spacer(Modifier.height(6.dp))
        // An earned badge shows only its token reward. An unearned one shows a bar and a raw
        // progress/target count instead.
        if (badge.earned) {
            Text("+${badge.tokens} $symbol", color = Palette.brand, style = TypeScale.numeric, maxLines = 1)
        } else {
            // Per-badge progress.
            ProgressTrack(badge.fraction)
            Spacer(Modifier.height(4.dp))
            // The raw counts are shown as given; a zero target is not special-cased here.
            Text("${badge.progress}/${badge.target}", color = Palette.textFaint, style = TypeScale.caption, maxLines = 1)
        }
    }
}

/** The badge's mark: a lit emblem when earned, a ring around a dim one otherwise. */
@Composable
fun BadgeMark(badge: Badge, size: Dp) {
    // The children are stacked in order: the filled circle first, then the progress arc for
    // unearned badges, then the icon on top.
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .matchParentSize()
                .clip(CircleShape)
                .background(if (badge.earned) Palette.brand.copy(alpha = 0.16f) else Palette.surfaceRaised),
        )
        if (!badge.earned) {
            val arc = Palette.brand.copy(alpha = 0.55f)
            // The 2dp inset keeps the rounded stroke inside the circle's bounds.
            Canvas(Modifier.matchParentSize().padding(2.dp)) {
                // The arc starts at -90°, the top, and sweeps clockwise: a fraction of 0.25 draws
                // a quarter ring from twelve to three o'clock. The stroke width is 5.5% of the
                // mark size, so 40dp gives 2.2dp.
                drawArc(
                    color = arc,
                    startAngle = -90f,
                    sweepAngle = 360f * badge.fraction,
                    useCenter = false,
                    style = Stroke(width = size.toPx() * 0.055f, cap = StrokeCap.Round),
                )
            }
        }
        // The icon is 42% of the mark, which is 16.8dp for a 40dp mark.
        Icon(
            badgeIcon(badge.icon),
            contentDescription = null,
            tint = if (badge.earned) Palette.brand else Palette.textFaint,
            modifier = Modifier.size(size * 0.42f),
        )
    }
}

/**
 * Maps a badge's icon name to a Material vector by its prefix, falling back to a trophy.
 */
fun badgeIcon(name: String): ImageVector = when {
    // Matching is case-sensitive, and the first matching prefix wins, so order matters. Names that
    // match nothing, including an empty name, fall through to the trophy.
    name.startsWith("flame") -> Icons.Filled.LocalFireDepartment
    // This must stay above the plain "figure" prefix, or running names would get the walking icon.
    name.startsWith("figure.run") -> Icons.Filled.DirectionsRun
    name.startsWith("figure") -> Icons.Filled.DirectionsWalk
    name.startsWith("crown") -> Icons.Filled.WorkspacePremium
    name.startsWith("trophy") -> Icons.Filled.EmojiEvents
    name.startsWith("medal") || name.startsWith("rosette") -> Icons.Filled.MilitaryTech
    name.startsWith("calendar") -> Icons.Filled.CalendarMonth
    name.startsWith("checkmark") -> Icons.Filled.CheckCircle
    name.startsWith("target") || name.startsWith("scope") -> Icons.Filled.GpsFixed
    // Both prefixes map to the same icon, so "sunrise" being checked before "sun" does not change
    // the result.
    name.startsWith("sunrise") || name.startsWith("sun") -> Icons.Filled.WbSunny
    name.startsWith("moon") -> Icons.Filled.NightlightRound
    name.startsWith("globe") || name.startsWith("map") -> Icons.Filled.Public
    name.startsWith("gift") -> Icons.Filled.CardGiftcard
    name.startsWith("link") -> Icons.Filled.Link
    name.startsWith("arrow.up.right") -> Icons.Filled.ArrowOutward
    name.startsWith("sparkles") -> Icons.Filled.AutoAwesome
    name.startsWith("bolt") -> Icons.Filled.Bolt
    name.startsWith("mountain") -> Icons.Filled.Terrain
    name.startsWith("beach") -> Icons.Filled.BeachAccess
    // Shoeprint names share the walking icon with the "figure" prefix.
    name.startsWith("shoeprints") -> Icons.Filled.DirectionsWalk
    name.startsWith("chart") -> Icons.Filled.TrendingUp
    name.startsWith("circle.hexagongrid") -> Icons.Filled.Hexagon
    // Checked last, so any name starting with "star" that no earlier prefix matches gets the star.
    name.startsWith("star") -> Icons.Filled.Star
    else -> Icons.Filled.EmojiEvents
}
