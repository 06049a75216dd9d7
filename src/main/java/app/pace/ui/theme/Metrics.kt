package app.pace.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Shared non-color design dimensions.
 */
object Metrics {
    // Corner radii.
    val radiusCard = 10.dp
    /**
     * Radii step down 10, 8, 6 from card to control to chip.
     */
    val radiusControl = 8.dp
    val radiusChip = 6.dp

    // Horizontal screen gutter.
    val gutter = 17.dp

    // Card interior inset.
    val cardPadding = 16.dp

    // Settings row inset.
    val rowPadding = 14.dp

    /**
     * Corner bracket accents: arm length, stroke width and inset.
     */
    val arm = 10.dp
    val armSmall = 7.dp
    val bracketWidth = 1.5.dp
    val bracketInset = 5.dp

    val buttonHeight = 46.dp
    val buttonCompactHeight = 34.dp

    /**
     * One dp, so the stroke's pixel width scales with screen density.
     */
    val hairline = 1.dp
}
