/*
 * Renders the full-screen sheets used across the app: a badge catalogue grid, a single badge's
 * detail, a tap-to-open reward drop, a claim screen and a daily goal picker. Each composable reads
 * plain values or a UiState snapshot and reports user intent only through its callbacks (close,
 * collect, confirm, save), so it holds no app data of its own. Local UI state lives in remember
 * blocks: the tap count and opened flag for the reward drop, the token/basket choice for the
 * claim, and three goal-picker states. The goal picker reads and writes its states only through
 * the small private helper functions at the end.
 */
package app.pace.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import app.pace.R
import app.pace.UiState
import app.pace.data.Badge
import app.pace.ui.components.BracketButton
import app.pace.ui.components.ButtonKind
import app.pace.ui.components.Card
import app.pace.ui.components.CoinMark
import app.pace.ui.components.Pill
import app.pace.ui.components.ProgressTrack
import app.pace.ui.components.RowDivider
import app.pace.ui.components.SectionRule
import app.pace.ui.components.SegmentRow
import app.pace.ui.components.SlideToConfirm
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

/** Full-screen badge grid, grouped by badge group. */
@Composable
fun BadgesSheet(state: UiState, onClose: () -> Unit, onBadge: (Badge) -> Unit) {
    // A null catalog is allowed: the header falls back to a plain title and the grid gets an empty
    // group list, so nothing is drawn below the rule.
    val catalog = state.badges
    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Metrics.gutter, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows progress as "earned of total", for example "7 of 20", once the catalog is
            // known.
            Text(
                catalog?.let { "${it.earnedCount} of ${it.totalCount}" } ?: "Badges",
                Modifier.weight(1f),
                style = TypeScale.section,
                color = Palette.textPrimary
            )
            Text(
                "Close",
                Modifier.clickable { onClose() }.padding(4.dp),
                style = TypeScale.button,
                color = Palette.brand
            )
        }
        SectionRule()

        // groupBy keeps groups in the order their first badge appears, and badges within a group
        // keep their catalog order; toList turns the map into (group, badges) pairs for iteration.
        val groups = catalog?.badges?.groupBy { it.group }.orEmpty().toList()
        // Adaptive fits as many columns of at least 96dp as the width allows. With 320dp of
        // content width and 12dp spacing, (320 + 12) / (96 + 12) gives 3 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(96.dp),
            contentPadding = PaddingValues(Metrics.gutter),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Every group is emitted into the same grid without a header, so the grid shows one
            // continuous run ordered by group. The item keys come from all groups together and so
            // must be unique across the whole catalog, because the lazy grid rejects duplicate
            // keys.
            groups.forEach { (_, items) ->
                items(items, key = { it.key }) { b -> BadgeGridItem(b, state, onBadge) }
            }
        }
    }
}

@Composable
private fun BadgeGridItem(b: Badge, state: UiState, onBadge: (Badge) -> Unit) {
    // Binds the tile's click to this badge and passes the currency symbol from state for the
    // tile's label.
    BadgeTile(b, state.symbol) { onBadge(b) }
}

// Full-screen sheet: a titled header with a close action above a scrollable content area.
@Composable
fun Sheet(title: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The header row and rule stay fixed; only the content column below them scrolls.
    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Metrics.gutter, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, style = TypeScale.section, color = Palette.textPrimary, modifier = Modifier.weight(1f))
            Text(
                "Close",
                style = TypeScale.button,
                color = Palette.brand,
                modifier = Modifier.clickable(onClick = onClose).padding(4.dp),
            )
        }
        SectionRule()
        // weight(1f) gives the scrolling column exactly the height left under the header, which
        // bounds the scroll area. Callers' content is laid out in ColumnScope, so it can use
        // weight and alignment.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
        ) { content() }
    }
}

// Badge detail sheet: the badge's mark, title, detail, reward line, progress
// and the collect and close buttons, centred on the canvas.
@Composable
fun BadgeDetail(
    badge: Badge,
    symbol: String,
    onCollect: () -> Unit,
    onClose: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.canvas),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BadgeMark(badge = badge, size = 84.dp)
            Spacer(Modifier.height(18.dp))
            Text(badge.title, style = TypeScale.big, color = Palette.textPrimary, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text(badge.detail, style = TypeScale.body, color = Palette.textSecondary, textAlign = TextAlign.Center)
            Spacer(Modifier.height(18.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                CoinMark(size = 22.dp)
                Spacer(Modifier.width(8.dp))
                // Builds the reward line from tokens and earned state: 50 tokens give "+50
                // <symbol> earned" in the positive colour once earned, otherwise "+50 <symbol>
                // when you get it" in the brand colour.
                Text(
                    "+${badge.tokens} $symbol${if (badge.earned) " earned" else " when you get it"}",
                    style = TypeScale.bodyStrong,
                    color = if (badge.earned) Palette.positive else Palette.brand,
                )
            }
            // Progress is shown only for unearned badges. With progress 3 and target 10, the track
            // gets badge.fraction and the captions read "3 of 10" and "7 to go".
            if (!badge.earned) {
                Spacer(Modifier.height(20.dp))
                ProgressTrack(fraction = badge.fraction)
                Spacer(Modifier.height(8.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text("${badge.progress} of ${badge.target}", style = TypeScale.caption, color = Palette.textSecondary)
                    Spacer(Modifier.weight(1f))
                    Text("${badge.target - badge.progress} to go", style = TypeScale.caption, color = Palette.textFaint)
                }
            }
            Spacer(Modifier.height(28.dp))
            // The collect button depends only on claimable, not on earned, so its visibility
            // follows whatever the Badge reports.
            if (badge.claimable) {
                BracketButton("Collect ${badge.tokens} $symbol", onClick = onCollect)
                Spacer(Modifier.height(10.dp))
            }
            BracketButton("Close", kind = ButtonKind.Secondary, onClick = onClose)
        }
    }
}

// Full-screen reward drop. While pending, tapping the box three times opens it.
@Composable
fun RewardDropScreen(
    amount: Int,
    pending: Boolean,
    symbol: String,
    steps: Int? = null,        // step count the amount was converted from
    address: String? = null,   // recipient address, shown shortened
    onClose: () -> Unit,
) {
    // Counts taps on the closed box. Each change restarts the bounce effect below, and the count
    // also drives how many dots are filled.
    var taps by remember { mutableIntStateOf(0) }
    // Set once at first composition: a drop that is not pending starts already opened and skips
    // the box. Later changes to pending do not reset it, because remember has no key.
    var opened by remember { mutableStateOf(!pending) }
    // Elastic physics: a spring toss up, a spring fall back to rest, and a
    // squash + rebound when the box lands.
    val y = remember { Animatable(0f) }
    val squash = remember { Animatable(0f) }

    // Taps count only while the drop is pending and still closed, so the count stops rising once
    // the box opens.
    Box(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .clickable(enabled = pending && !opened) { taps++ },
        contentAlignment = Alignment.Center,
    ) {
        // Keyed on taps, so each new tap cancels a bounce that is still running and starts a fresh
        // one from the box's current position. The zero check keeps the first composition from
        // bouncing.
        LaunchedEffect(taps) {
            if (taps == 0) return@LaunchedEffect
            // Toss up, fall back, then a short squash that springs back.
            y.animateTo(-34f, spring(dampingRatio = 0.62f, stiffness = 900f))
            y.animateTo(0f, spring(dampingRatio = 0.45f, stiffness = 320f))
            squash.animateTo(0.06f, tween(80))
            squash.animateTo(0f, spring(dampingRatio = 0.5f))
            // On the third or later tap, the box opens only after its full bounce and a 120ms
            // pause. A tap during that wait restarts the effect, and it still opens at the end
            // because taps stays at or above 3.
            if (taps >= 3) { delay(120); opened = true }
        }

        // The opened view replaces the box entirely; the scatter is drawn first so the amount
        // column sits on top of the coins.
        if (opened) {
            CoinScatter()
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("You received", color = Palette.textSecondary, style = TypeScale.body)
                Spacer(Modifier.height(16.dp))
                CoinMark(54.dp)
                Spacer(Modifier.height(16.dp))
                Text("$amount $symbol", color = Palette.textPrimary, style = TypeScale.mega)
                // Step count the amount came from, when given.
                if (steps != null && steps > 0) {
                    Spacer(Modifier.height(14.dp))
                    Pill("Converted from $steps steps")
                }
                // Recipient address, if any.
                val onChain = address?.takeIf { it.isNotEmpty() }
                if (onChain != null) {
                    Spacer(Modifier.height(12.dp))
                    Text("to ${shortAddress(onChain)}", color = Palette.textSecondary, style = TypeScale.body)
                }
                Spacer(Modifier.height(36.dp))
                BracketButton("Close", modifier = Modifier.padding(horizontal = 28.dp)) { onClose() }
            }
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Title, the box, then three dots that fill gold as you tap.
                Text("MYSTERY BOX", color = Palette.gold, style = TypeScale.section)
                Spacer(Modifier.height(26.dp))
                // The offset follows y in dp, so -34 lifts the box 34dp. squash widens and
                // flattens it by the same fraction: at 0.06 the scale is 1.06 by 0.94.
                Image(
                    painterResource(R.drawable.mystery_box), null,
                    Modifier.size(210.dp)
                        .offset(y = y.value.dp)
                        .scale(scaleX = 1f + squash.value, scaleY = 1f - squash.value),
                )
                Spacer(Modifier.height(26.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Dot i fills once taps is above i, so after two taps dots 0 and 1 are gold
                    // and dot 2 is still raised grey.
                    repeat(3) { i ->
                        Box(
                            Modifier.size(26.dp).clip(CircleShape)
                                .background(if (i < taps) Palette.gold else Palette.surfaceRaised),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(Icons.Filled.ArrowUpward, null, Modifier.size(13.dp),
                                tint = if (i < taps) Palette.onBrand else Palette.textFaint)
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
                Text("Tap anywhere to open", color = Palette.textPrimary, style = TypeScale.bodyStrong)
            }
        }
    }
}

@Composable
private fun CoinScatter() {
    // Each entry is x and y as fractions of the available width and height, then the coin size in
    // dp.
    val spots = listOf(
        Triple(0.50f, 0.21f, 26),
        Triple(0.15f, 0.34f, 24),
        Triple(0.90f, 0.33f, 25),
        Triple(0.87f, 0.52f, 29),
        Triple(0.09f, 0.56f, 34),
        Triple(0.73f, 0.65f, 36),
        Triple(0.31f, 0.70f, 30),
    )
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Subtracting half the size centres each coin on its point. On a 360dp-wide screen, (0.50,
        // 26) puts the left edge at 180 - 13 = 167dp. Odd sizes use integer halves, so 25
        // subtracts 12.
        spots.forEach { (x, y, size) ->
            Box(Modifier.offset(maxWidth * x - (size / 2).dp, maxHeight * y - (size / 2).dp)) {
                CoinMark(size.dp)
            }
        }
    }
}

/**
 * Claim sheet: the holder takes the balance either as the token or, when the payout
 * offers one, as a stock basket, then slides to confirm. [onConfirm] receives the
 * chosen option id ("token" or "basket").
 */
@Composable
fun ClaimSheet(
    state: UiState,
    onConfirm: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // The stock option exists only when the payout lists an option with id "basket"; without it
    // the segment row is hidden and the choice stays "token".
    val basket = state.payout?.options?.firstOrNull { it.id == "basket" }
    // Holds the option id passed to onConfirm. It is only ever "token" or "basket", set by the
    // segment row below.
    var choice by remember { mutableStateOf("token") }

    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .padding(Metrics.gutter),
        verticalArrangement = Arrangement.Top,
    ) {
        // The two equal weight spacers centre the title between the Cancel label and the fixed
        // 48dp spacer on the right.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Cancel",
                style = TypeScale.button,
                color = Palette.textSecondary,
                modifier = Modifier
                    .clickable(onClick = onCancel)
                    .padding(4.dp),
            )
            Spacer(Modifier.weight(1f))
            Text("Claim", style = TypeScale.section, color = Palette.textPrimary)
            Spacer(Modifier.weight(1f))
            Spacer(Modifier.width(48.dp))
        }

        // Balance and, when known, its dollar value.
        Spacer(Modifier.weight(1f))
        // Weight spacers above this block and above the wallet card split the free height, so the
        // balance floats in the middle and the card sits toward the bottom.
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            CoinMark(54.dp)
            Spacer(Modifier.height(14.dp))
            Text(
                "${state.balanceTokens} ${state.symbol}",
                style = TypeScale.mega,
                color = Palette.textPrimary,
            )
            Spacer(Modifier.height(6.dp))
            val worth = state.payout?.usd
            // The dollar value uses two decimals in the default locale, so 3.5 shows as "Worth
            // about $3.50 either way". Without a payout value, a generic line is shown.
            Text(
                if (worth != null) "Worth about $${"%.2f".format(worth)} either way" else "Everything you've earned so far",
                style = TypeScale.caption,
                color = Palette.textSecondary,
            )
        }

        if (basket != null) {
            Spacer(Modifier.height(20.dp))
            // The segment index maps 0 to "token" and 1 to "basket"; the first label is the token
            // symbol itself.
            SegmentRow(
                options = listOf(state.symbol, "Stocks"),
                selectedIndex = if (choice != "token") 1 else 0,
                onSelect = { choice = if (it == 0) "token" else "basket" },
            )
            // The basket breakdown appears only while stocks are selected, one row per leg with
            // dividers between rows but none before the first.
            if (choice == "basket") {
                Spacer(Modifier.height(12.dp))
                Card {
                    basket.legs.forEachIndexed { i, leg ->
                        if (i > 0) {
                            Spacer(Modifier.height(2.dp))
                            RowDivider()
                            Spacer(Modifier.height(2.dp))
                        }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                leg.symbol,
                                style = TypeScale.bodyStrong,
                                color = Palette.textPrimary,
                                modifier = Modifier.weight(1f),
                            )
                            // Leg amounts show four decimals, because stock fractions are small,
                            // while dollar values show two.
                            Text("${"%.4f".format(leg.amount)}", style = TypeScale.numeric, color = Palette.textSecondary)
                            Spacer(Modifier.width(10.dp))
                            Text("$${"%.2f".format(leg.usd)}", style = TypeScale.numeric, color = Palette.brand)
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "Priced at the moment you claim. Stock prices move, so the exact amounts can shift slightly.",
                    style = TypeScale.caption,
                    color = Palette.textFaint,
                )
            }
        }

        // Destination wallet and network.
        Spacer(Modifier.weight(1f))
        Card {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text("To", style = TypeScale.body, color = Palette.textSecondary, modifier = Modifier.weight(1f))
                // A missing wallet shows "No wallet set" in the negative colour; otherwise the
                // shortened address is shown.
                Text(
                    state.walletAddress?.let { shortAddress(it) } ?: "No wallet set",
                    style = TypeScale.numeric,
                    color = if (state.walletAddress == null) Palette.negative else Palette.textPrimary,
                )
            }
            Spacer(Modifier.height(12.dp))
            RowDivider()
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text("Network", style = TypeScale.body, color = Palette.textSecondary, modifier = Modifier.weight(1f))
                // The cluster name comes from config, and a dash stands in while config is null.
                Text(state.config?.solanaCluster ?: "—", style = TypeScale.numeric, color = Palette.textPrimary)
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(
            "Sent on Solana. A transfer cannot be reversed.",
            style = TypeScale.caption,
            color = Palette.textFaint,
        )
        Spacer(Modifier.height(14.dp))
        // Title cases are checked in order, so a missing wallet wins over busy. The slider is
        // disabled in both of those cases, and confirming passes the current choice id.
        SlideToConfirm(
            title = when {
                state.walletAddress == null -> "Add a wallet first"
                state.busy -> "Sending…"
                choice == "basket" -> "Slide for stocks"
                else -> "Slide to claim"
            },
            enabled = !state.busy && state.walletAddress != null,
            onConfirm = { onConfirm(choice) },
        )
        Spacer(Modifier.height(18.dp))
    }
}

// region Goal picker

private val GOAL_PRESETS = listOf(4000, 6000, 8000, 10000, 12500, 15000, 20000, 25000)

@Composable
fun GoalSheet(
    initial: Int,
    onSave: (Int) -> Unit,
    onClose: (() -> Unit)?,
) {
    // Holds the goal that would be saved. It starts at the caller's current goal and is
    // overwritten by a preset tap or by typing a custom value.
    val choice = remember { mutableIntStateOf(initial) }
    val custom = remember { mutableStateOf("") }
    // Custom mode is a separate flag, so a preset value can stay in choice while the custom card
    // is open. For example, picking 8000 and then tapping Custom still saves 8000 until digits are
    // typed.
    val customActive = remember { mutableStateOf(false) }

    // A custom goal below the smallest preset is rejected.
    val customInvalid = isCustomActive(customActive) && choiceValue(choice) < 4000

    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .padding(Metrics.gutter)
            .verticalScroll(rememberScrollState()),
    ) {
        Spacer(Modifier.height(24.dp))
        Text("DAILY GOAL", color = Palette.textPrimary, style = TypeScale.big)
        Spacer(Modifier.height(8.dp))
        Text(
            "Hit this many steps to keep your streak alive. Every streak day adds 0.1x to your daily drop.",
            color = Palette.textSecondary,
            style = TypeScale.body,
        )
        Spacer(Modifier.height(20.dp))

        // Presets are laid out two per row, so the eight values give four rows.
        GOAL_PRESETS.chunked(2).forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { steps ->
                    Card(
                        Modifier.weight(1f),
                        selected = !isCustomActive(customActive) && choiceValue(choice) == steps,
                        onClick = { pickSteps(steps, customActive, choice) },
                    ) {
                        Text(
                            steps.toString(),
                            color = Palette.textPrimary,
                            style = TypeScale.numericLarge,
                        )
                        Text("steps", color = Palette.textSecondary, style = TypeScale.caption)
                    }
                }
                // For an odd preset count, the last card is padded with an empty weighted slot so
                // it keeps half width instead of stretching.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
        }

        // Tapping the card only turns custom mode on; the field below appears and the preset cards
        // lose their selection.
        Card(
            selected = isCustomActive(customActive),
            onClick = { setCustomActive(customActive, true) },
        ) {
            Text("Custom", color = Palette.textPrimary, style = TypeScale.numericLarge)
            if (isCustomActive(customActive)) {
                Spacer(Modifier.height(8.dp))
                // Non-digit characters are dropped before storing, and the text is parsed into the
                // choice. Empty text, or a number too large for Int such as "99999999999", parses
                // to 0, which counts as below the 4000 minimum.
                BasicTextField(
                    value = customText(custom),
                    onValueChange = { v ->
                        val digits = v.filter { it.isDigit() }
                        setCustomText(custom, digits)
                        setChoice(choice, customText(custom).toIntOrNull() ?: 0)
                    },
                    textStyle = TypeScale.numericLarge.copy(color = Palette.textPrimary),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    cursorBrush = SolidColor(Palette.brand),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(6.dp))
                Box(
                    Modifier.fillMaxWidth().height(Metrics.hairline)
                        .background(if (customInvalid) Palette.negative else Palette.border),
                )
            }
        }

        Spacer(Modifier.height(20.dp))
        Text(
            "Days you have already completed keep the goal they were judged against, so " +
                "changing this never takes a streak away.",
            color = Palette.textFaint,
            style = TypeScale.caption,
        )
        Spacer(Modifier.height(20.dp))

        // Saving needs a positive choice and, in custom mode, at least 4000. Typing "3500" turns
        // the underline red and disables the button, while "4000" enables it.
        BracketButton(
            "Set goal",
            enabled = !customInvalid && (choiceValue(choice) > 0),
            onClick = { saveChoice(onSave, choice) },
        )
        // Passing a null onClose hides the Close button, which leaves saving as the only way out
        // of the sheet.
        if (onClose != null) {
            Spacer(Modifier.height(10.dp))
            BracketButton("Close", kind = ButtonKind.Secondary, onClick = onClose)
        }
        Spacer(Modifier.height(28.dp))
    }
}

// endregion

// Small private helpers that read and write the remembered goal, claim and reward state used by
// the sheets, and the goal-sheet callbacks that update that state.

private fun choiceValue(state: MutableIntState): Int = state.intValue

/**
 * The setters write snapshot state, so every composable that read the value recomposes with the
 * new one.
 */
private fun setChoice(
    state: MutableIntState,
    value: Int,
) {
    state.intValue = value
}

private fun isCustomActive(state: MutableState<Boolean>): Boolean = state.value

private fun setCustomActive(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun customText(state: MutableState<String>): String = state.value

private fun setCustomText(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/** A preset card leaves custom mode and takes its steps as the choice. */
private fun pickSteps(
    steps: Int,
    customActive: MutableState<Boolean>,
    choice: MutableIntState,
) {
    // Custom mode is turned off first so the tapped preset card shows as selected. Any typed
    // custom text is kept for the next time custom mode opens.
    setCustomActive(customActive, false)
    setChoice(choice, steps)
}

/**
 * Sends whatever choice holds at tap time, which is the preset value or the parsed custom digits.
 */
private fun saveChoice(
    onSetGoal: (Int) -> Unit,
    selectedGoal: MutableIntState,
) {
    onSetGoal(choiceValue(selectedGoal))
}

/**
 * Turns off the boolean state passed in and puts the choice back to currentGoal, discarding any
 * unsaved pick.
 */
private fun onDismissGoal(
    currentGoal: Int,
    goalSheetVisible: MutableState<Boolean>,
    selectedGoal: MutableIntState,
) {
    setCustomActive(goalSheetVisible, false)
    setChoice(selectedGoal, currentGoal)
}
