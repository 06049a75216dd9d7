package app.pace.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import app.pace.R

/**
 * Only Medium and Bold are bundled; other weights resolve to one of these faces.
 */
private val SpaceGrotesk = FontFamily(
    Font(R.font.space_grotesk_medium, FontWeight.Medium),
    Font(R.font.space_grotesk_bold, FontWeight.Bold),
)

/**
 * Every weight requested here resolves to this single face.
 */
private val RobotoMono = FontFamily(
    Font(R.font.roboto_mono_medium, FontWeight.Medium),
)

private val Inter = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
)
