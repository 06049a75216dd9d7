/*
 * Builds the app's typography and Material theme. Three font families, loaded from bundled font
 * resources, feed the TypeScale text styles. PaceTheme starts from Material's default dark or
 * light scheme and replaces its primary, background and surface roles with Palette colors. Both
 * the scheme choice and the Palette getters read isSystemInDarkTheme, so the base and the
 * overrides switch together.
 */
package app.pace.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import app.pace.R

/**
 * Only Medium and Bold faces are registered, and those are the only weights the SpaceGrotesk
 * styles below ask for.
 */
private val SpaceGrotesk = FontFamily(
    Font(R.font.space_grotesk_medium, FontWeight.Medium),
    Font(R.font.space_grotesk_bold, FontWeight.Bold),
)

/**
 * A single Medium face is enough because every RobotoMono style in TypeScale uses
 * FontWeight.Medium.
 */
private val RobotoMono = FontFamily(
    Font(R.font.roboto_mono_medium, FontWeight.Medium),
)

/**
 * Normal serves body and caption, and SemiBold serves button and bodyStrong.
 */
private val Inter = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
)

/** The type ramp: Space Grotesk for headings, Roboto Mono for figures, Inter for text. */
object TypeScale {
    // The ramp is not ordered by size: display at 34sp falls between mega at 44sp and big at 28sp,
    // and it uses Medium rather than Bold weight.
    val mega = TextStyle(fontFamily = SpaceGrotesk, fontWeight = FontWeight.Bold, fontSize = 44.sp, lineHeight = 48.sp)
    val big = TextStyle(fontFamily = SpaceGrotesk, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 32.sp)
    val display = TextStyle(fontFamily = SpaceGrotesk, fontWeight = FontWeight.Medium, fontSize = 34.sp, lineHeight = 40.sp)
    val displaySmall = TextStyle(fontFamily = SpaceGrotesk, fontWeight = FontWeight.Medium, fontSize = 22.sp, lineHeight = 28.sp)
    val section = TextStyle(fontFamily = SpaceGrotesk, fontWeight = FontWeight.Bold, fontSize = 18.sp, lineHeight = 24.sp)
    val numericBig = TextStyle(fontFamily = RobotoMono, fontWeight = FontWeight.Medium, fontSize = 24.sp, lineHeight = 28.sp)
    val numericLarge = TextStyle(fontFamily = RobotoMono, fontWeight = FontWeight.Medium, fontSize = 18.sp, lineHeight = 22.sp)
    val numeric = TextStyle(fontFamily = RobotoMono, fontWeight = FontWeight.Medium, fontSize = 13.sp, lineHeight = 18.sp)
    // This is the only style with letter spacing; 1sp on an 11sp font adds about 9% of the size
    // between glyphs.
    val label = TextStyle(fontFamily = RobotoMono, fontWeight = FontWeight.Medium, fontSize = 11.sp, lineHeight = 14.sp, letterSpacing = 1.sp)
    val button = TextStyle(fontFamily = Inter, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, lineHeight = 20.sp)
    val body = TextStyle(fontFamily = Inter, fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 21.sp)
    val bodyStrong = TextStyle(fontFamily = Inter, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, lineHeight = 21.sp)
    val caption = TextStyle(fontFamily = Inter, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 16.sp)
}

/** Material's colours from the Pace palette, following the system's dark or light theme. */
@Composable
fun PaceTheme(content: @Composable () -> Unit) {
    // Roles not overridden below, such as secondary and error, keep Material's defaults for the
    // current mode.
    val scheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()
    // onPrimary uses the fixed onBrand color in both modes, while primary follows the mode through
    // Palette.brand.
    MaterialTheme(
        colorScheme = scheme.copy(
            primary = Palette.brand,
            onPrimary = Palette.onBrand,
            background = Palette.canvas,
            surface = Palette.surface,
            onBackground = Palette.textPrimary,
            onSurface = Palette.textPrimary,
        ),
        content = content,
    )
}
