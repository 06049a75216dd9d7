package app.pace.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The Pace palette as adaptive colors: the `dark` value when the system is in dark theme,
 * the `light` value otherwise.
 */
object Palette {
    // Accent family.
    val brand @Composable get() = adaptive(0xFF397BF1, 0xFF2C63C4)
    /**
     * Lighter than brand in dark mode but darker in light mode, so it moves away from the canvas
     * either way.
     */
    val brandDeep @Composable get() = adaptive(0xFF6D9DF6, 0xFF1E4C9E)
    val brandSurface @Composable get() = adaptive(0xFF121D33, 0xFFE4EDFD)
    /**
     * Not adaptive: this same dark ink is used in both themes.
     */
    val onBrand = Color(0xFF04121A)                          // dark ink
    /**
     * Each getter reads the system theme, so it can only be read inside a composable.
     */
    val positive @Composable get() = adaptive(0xFF4ADE80, 0xFF15803D)
    val gold @Composable get() = adaptive(0xFFF2C14E, 0xFFB47C0A)
    val negative @Composable get() = adaptive(0xFFF87171, 0xFFB91C1C)

    // Neutral ground, per-mode.
    val canvas @Composable get() = adaptive(0xFF08080A, 0xFFF7F7F8)
    val surface @Composable get() = adaptive(0xFF101014, 0xFFFFFFFF)
    val surfaceRaised @Composable get() = adaptive(0xFF16161B, 0xFFF2F2F4)
    val border @Composable get() = adaptive(0xFF24242B, 0xFFE3E3E7)
    val borderStrong @Composable get() = adaptive(0xFF33333C, 0xFFD2D2D8)
    val textPrimary @Composable get() = adaptive(0xFFF4F4F6, 0xFF0B0B0D)
    val textSecondary @Composable get() = adaptive(0xFF8B8B95, 0xFF64646E)
    val textFaint @Composable get() = adaptive(0xFF5B5B64, 0xFF9A9AA2)

    /** Dark hex + light hex → the adaptive token the rest of the theme references. */
    @Composable
    private fun adaptive(dark: Long, light: Long): Color =
        if (isSystemInDarkTheme()) Color(dark) else Color(light)
}
