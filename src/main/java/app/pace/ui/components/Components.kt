/*
 * Shared Compose building blocks that style text, surfaces, borders and sizes from the Palette,
 * Metrics and TypeScale theme objects. Most are stateless: they draw what their arguments describe
 * and report taps back through caller lambdas, so the caller owns every selection, enabled flag
 * and value. Several compose each other: Region uses SectionLabel, CoinAmount uses CoinMark, and
 * NotePopup uses BracketButton. SlideToConfirm alone keeps remembered state of its own, the thumb
 * offset and a confirmed latch, and no parameter lets the caller reset them.
 */
package app.pace.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.KeyboardDoubleArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.pace.R
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale
import kotlin.math.roundToInt

// uppercase caption in the label type style
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier, color: Color? = null) {
    // The text is uppercased at draw time, so callers may pass any casing; a null color falls back
    // to the faint text color.
    Text(
        text = text.uppercase(),
        modifier = modifier,
        color = color ?: Palette.textFaint,
        style = TypeScale.label
    )
}

// padded block: label with optional trailing value, then the content below
@Composable
fun Region(title: String, trailing: String? = null, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = Metrics.gutter, vertical = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the label all width left after the trailing value, which pushes
            // that value to the right edge; with no trailing value the label fills the row.
            SectionLabel(title, Modifier.weight(1f))
            if (trailing != null) Text(trailing, color = Palette.textSecondary, style = TypeScale.numeric)
        }
        // A fixed 12dp gap separates the header row from the caller's content, which is laid out
        // in this same Column.
        Spacer(Modifier.height(12.dp))
        content()
    }
}

// full-width hairline rule
@Composable
fun SectionRule() {
    // One hairline tall in the border color, spanning whatever width the parent gives it.
    Box(Modifier.fillMaxWidth().height(Metrics.hairline).background(Palette.border))
}

// full-width hairline between rows
@Composable
fun RowDivider() {
    // Same drawing as SectionRule: a full-width hairline in the border color.
    Box(Modifier.fillMaxWidth().height(Metrics.hairline).background(Palette.border))
}

/**
 * Round token image sized by the caller; the null content description marks it as decorative for
 * accessibility services.
 */
@Composable
fun CoinMark(size: Dp = 22.dp) {
    Image(
        painter = painterResource(R.drawable.pace_token),
        contentDescription = null,
        modifier = Modifier.size(size).clip(CircleShape)
    )
}

/** Big coin balance: coin mark, amount, symbol. */
@Composable
fun CoinAmount(amount: Int, symbol: String, coinSize: Dp = 34.dp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CoinMark(coinSize)
        Spacer(Modifier.width(12.dp))
        // The amount is shown through plain Int-to-string conversion with no grouping, so 12500
        // renders as "12500".
        Text("$amount", color = Palette.textPrimary, style = TypeScale.mega)
        Spacer(Modifier.width(8.dp))
        Text(symbol, color = Palette.textSecondary, style = TypeScale.section)
    }
}

/**
 * Bracketed control. An enabled Primary button gets brand-colored corner
 * brackets and a tinted fill; disabled buttons are not clickable.
 */
@Composable
fun BracketButton(
    title: String,
    kind: ButtonKind = ButtonKind.Primary,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The enabled check comes first, so a disabled button is faint whatever its kind; Destructive
    // uses the negative color, and any kind not matched here uses primary text.
    val textColor = when {
        !enabled -> Palette.textFaint
        kind == ButtonKind.Primary -> Palette.brand
        kind == ButtonKind.Destructive -> Palette.negative
        else -> Palette.textPrimary
    }
    val fill = when {
        !enabled -> Palette.surfaceRaised
        // Only an enabled Primary button gets the 16% brand tint; Destructive and every other kind
        // keep the raised surface.
        kind == ButtonKind.Primary -> Palette.brand.copy(alpha = 0.16f)
        else -> Palette.surfaceRaised
    }
    // Transparent doubles as the "no brackets" signal: the Canvas below is only added when this is
    // not transparent.
    val bracket = if (kind == ButtonKind.Primary && enabled) Palette.brand else Color.Transparent

    // The outer box is buttonHeight plus twice bracketInset tall, leaving room above and below the
    // inner button for the corner brackets to sit clear of its fill.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(Metrics.buttonHeight + Metrics.bracketInset * 2),
        contentAlignment = Alignment.TopStart
    ) {
        // corner brackets drawn around the button area
        if (bracket != Color.Transparent) {
            // Each corner is two strokes of length arm running from the corner point, one
            // horizontal and one vertical; square caps extend each stroke by half its width past
            // the ends, so the two strokes of a corner meet without a notch.
            Canvas(Modifier.matchParentSize()) {
                val a = Metrics.arm.toPx()
                val s = Metrics.bracketWidth.toPx()
                val w = size.width
                val h = size.height
                fun line(start: Offset, end: Offset) =
                    drawLine(bracket, start, end, strokeWidth = s, cap = StrokeCap.Square)
                // top-left
                line(Offset(0f, 0f), Offset(a, 0f)); line(Offset(0f, 0f), Offset(0f, a))
                // top-right
                line(Offset(w, 0f), Offset(w - a, 0f)); line(Offset(w, 0f), Offset(w, a))
                // bottom-left
                line(Offset(0f, h), Offset(a, h)); line(Offset(0f, h), Offset(0f, h - a))
                // bottom-right
                line(Offset(w, h), Offset(w - a, h)); line(Offset(w, h), Offset(w, h - a))
            }
        }
        // Horizontal padding of bracketInset plus vertical centering leaves an inset-wide gap on
        // all four sides between the brackets and this fill. Clip comes before background so the
        // fill is rounded, and clickable is attached only when enabled, so a disabled button
        // ignores taps.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = Metrics.bracketInset)
                .height(Metrics.buttonHeight)
                .clip(RoundedCornerShape(Metrics.radiusControl))
                .background(fill)
                .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
            contentAlignment = Alignment.Center
        ) {
            // The button height is fixed, so a long title is cut to one line with an ellipsis
            // instead of wrapping.
            Text(
                text = title,
                color = textColor,
                style = TypeScale.button,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false
            )
        }
    }
}

/** Surface card; brand-tinted when selected, clickable when onClick is given. */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Selection changes only colors: a 10% brand fill and a 45% brand border instead of surface
    // and border.
    val bg = if (selected) Palette.brand.copy(alpha = 0.10f) else Palette.surface
    val stroke = if (selected) Palette.brand.copy(alpha = 0.45f) else Palette.border
    // clickable is applied before padding, so the padding around the content is part of the tap
    // area; with a null onClick the card takes no clicks.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Metrics.radiusControl))
            .background(bg)
            .border(BorderStroke(Metrics.hairline, stroke), RoundedCornerShape(Metrics.radiusControl))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(Metrics.rowPadding),
        content = content
    )
}

/** Outlined status pill. */
@Composable
fun Pill(text: String, color: Color? = null) {
    // The border uses the same color as the text at 40% alpha, so one color argument tints both.
    val c = color ?: Palette.textSecondary
    Text(
        text = text,
        modifier = Modifier
            .clip(CircleShape)
            .border(BorderStroke(Metrics.hairline, c.copy(alpha = 0.4f)), CircleShape)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = c,
        style = TypeScale.caption
    )
}

/**
 * Thin progress track.
 * fraction: 0f…1f, clamped. color defaults to the brand color.
 */
@Composable
fun ProgressTrack(fraction: Float, modifier: Modifier = Modifier, color: Color? = null) {
    // A null color falls back to the brand color for the filled part; the 6dp track behind it
    // always uses the raised surface.
    val fill = color ?: Palette.brand
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(Palette.surfaceRaised)
    ) {
        // The inner bar's width is the clamped fraction of the track: 0.25 fills a quarter, 1.4
        // fills it fully, and -0.2 leaves it empty.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction.coerceIn(0f, 1f))
                .fillMaxHeight()
                .clip(RoundedCornerShape(3.dp))
                .background(fill)
        )
    }
}

/** Empty state: optional icon, title and centered message. */
@Composable
fun EmptyState(title: String, message: String, icon: ImageVector? = null) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon and its spacer are added together, so without an icon the title starts at the
        // top with no extra gap.
        if (icon != null) {
            Icon(icon, null, Modifier.size(30.dp), tint = Palette.textFaint)
            Spacer(Modifier.height(10.dp))
        }
        Text(title, color = Palette.textPrimary, style = TypeScale.bodyStrong)
        Spacer(Modifier.height(6.dp))
        Text(
            message,
            color = Palette.textSecondary,
            style = TypeScale.caption,
            textAlign = TextAlign.Center
        )
    }
}

/** Tappable settings-style row: icon · title · value-text · chevron. */
@Composable
fun NavRow(icon: ImageVector, title: String, value: String? = null, onClick: () -> Unit) {
    // clickable sits before padding, so the 12dp above and below the content is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = Palette.textSecondary)
        Spacer(Modifier.width(14.dp))
        Text(title, modifier = Modifier.weight(1f), color = Palette.textPrimary, style = TypeScale.body)
        // The value text and its spacer appear only together, so without a value the chevron
        // follows the weighted title directly.
        if (value != null) {
            Text(value, color = Palette.textSecondary, style = TypeScale.numeric)
            Spacer(Modifier.width(8.dp))
        }
        Icon(Icons.Filled.ChevronRight, null, Modifier.size(18.dp), tint = Palette.textFaint)
    }
}

/**
 * Slide-to-confirm for intentional irreversible actions. Not a slider: a
 * one-way commit — drag the thumb past 90% to confirm, release early to snap
 * back.
 */
@Composable
fun SlideToConfirm(
    title: String,
    enabled: Boolean = true,
    onConfirm: () -> Unit
) {
    // The thumb is 8dp shorter than the track (size below), leaving 4dp above and below it.
    val trackHeight = 58.dp
    val knob = 66.dp
    // dragX is the thumb offset in pixels from its start position; done latches true after a
    // confirm and is not reset afterwards.
    var dragX by remember { mutableFloatStateOf(0f) }
    var done by remember { mutableStateOf(false) }
    val density = LocalDensity.current

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(trackHeight)
            .clip(RoundedCornerShape(Metrics.radiusControl))
            .background(Palette.surfaceRaised)
    ) {
        // Travel is the track width minus the knob and 4dp of margin at each end: a 360dp track
        // gives 360 − 66 − 8 = 286dp. The floor of 1 keeps the later division by trackPx from
        // dividing by zero when the track is narrower than the knob plus margins.
        val trackPx = with(density) { (maxWidth - knob - 8.dp).toPx() }.coerceAtLeast(1f)
        val progress = (dragX / trackPx).coerceIn(0f, 1f)

        // filled portion behind the thumb
        Box(
            modifier = Modifier
                .width(with(density) { (dragX + knob.toPx() + 4f).toDp() })
                .fillMaxHeight()
                .clip(RoundedCornerShape(Metrics.radiusControl))
                .background(if (enabled) Palette.brand else Palette.border)
        )

        // Box children draw in order, so the title paints above the brand fill and below the thumb
        // added after it.
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = if (enabled) Palette.textSecondary else Palette.textFaint,
            style = TypeScale.button
        )

        // The lambda form of offset reads dragX at placement time; the thumb starts 4dp from the
        // left edge and moves by dragX pixels, reaching the right margin when dragX equals
        // trackPx.
        Box(
            modifier = Modifier
                .offset { IntOffset(dragX.roundToInt() + with(density) { 4.dp.toPx() }.toInt(), 0) }
                .align(Alignment.CenterStart)
                .size(knob, trackHeight - 8.dp)
                .clip(RoundedCornerShape(Metrics.radiusControl))
                .background(if (enabled) Palette.brand else Palette.border)
                .border(
                    BorderStroke(Metrics.hairline, Palette.onBrand.copy(alpha = 0.18f)),
                    RoundedCornerShape(Metrics.radiusControl)
                )
                .pointerInput(enabled, done) {
                    // A disabled or confirmed control installs no drag detector, so the thumb
                    // cannot move. The keys restart this block whenever enabled or done changes.
                    if (!enabled || done) return@pointerInput
                    // Release at 90% of travel or more calls onConfirm once and leaves the thumb at
                    // the end. Any other release, and any cancel, returns the thumb to the start.
                    // With 286dp of travel, the thumb must be past about 257dp.
                    detectDragGestures(
                        onDragEnd = {
                            if (dragX / trackPx >= 0.9f) {
                                // The thumb is snapped to the end before onConfirm runs; setting
                                // done restarts the pointerInput block with new keys, and it then
                                // returns early, so the thumb stays put.
                                dragX = trackPx
                                done = true
                                onConfirm()
                            } else {
                                dragX = 0f
                                done = false
                            }
                        },
                        onDragCancel = { dragX = 0f; done = false },
                        onDrag = { change, delta ->
                            change.consume()
                            dragX = (dragX + delta.x).coerceIn(0f, trackPx)
                        }
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // The double-arrow icon is centered in the thumb and tinted faint when disabled.
            Icon(
                Icons.Filled.KeyboardDoubleArrowRight,
                null,
                tint = if (enabled) Palette.onBrand else Palette.textFaint
            )
        }
    }
}

/** Dismissible note popup over a dimmed backdrop; tapping anywhere dismisses it. */
@Composable
fun NotePopup(message: String, actionTitle: String = "Got it", onDismiss: () -> Unit) {
    // The whole-screen backdrop is 55% black; its clickable also receives taps that land on the
    // card, since the card has no click handler of its own.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .clip(RoundedCornerShape(Metrics.radiusCard))
                .background(Palette.surface)
                .border(BorderStroke(Metrics.hairline, Palette.border), RoundedCornerShape(Metrics.radiusCard))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(message, color = Palette.textPrimary, style = TypeScale.body, textAlign = TextAlign.Center)
            Spacer(Modifier.height(18.dp))
            // The action button calls the same onDismiss as the backdrop, so the caller must
            // remove the popup in that callback for either path to close it.
            BracketButton(actionTitle, onClick = onDismiss)
        }
    }
}

/** Horizontal segmented picker — equal-width segments with single-line,
 *  ellipsized labels. Active segment = brand tint. */
@Composable
fun SegmentRow(
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit
) {
    // Segments are spaced 8dp apart and each has weight 1f, so all segments get equal width
    // whatever their label length.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each segment reports its own index through onSelect; a selectedIndex outside the list
        // highlights no segment, and an empty list draws an empty row.
        options.forEachIndexed { i, label ->
            val selected = i == selectedIndex
            val bg = if (selected) Palette.brand.copy(alpha = 0.16f) else Palette.surface
            val border = if (selected) Palette.brand.copy(alpha = 0.45f) else Palette.border
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(Metrics.radiusControl))
                    .background(bg)
                    .border(BorderStroke(Metrics.hairline, border), RoundedCornerShape(Metrics.radiusControl))
                    .clickable { onSelect(i) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // Labels stay on one line and are cut with an ellipsis when a segment is too
                // narrow.
                Text(
                    label,
                    color = if (selected) Palette.brand else Palette.textSecondary,
                    style = TypeScale.numeric,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
