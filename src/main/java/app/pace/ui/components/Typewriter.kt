package app.pace.ui.components

import android.view.HapticFeedbackConstants
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import kotlinx.coroutines.delay

/**
 * Types [text] out character by character in [color], then stays fully visible.
 *
 * The reveal is fixed-dimensions: the text pre-layouts fully transparent and only the
 * characters revealed so far take the ink color, so wrapping — and any centering — is decided
 * once and never reflows mid-flight. A haptic tick fires per printed non-whitespace character.
 *
 * A line waits to begin until [after] lines of the scene have finished. A
 * [TypewriterControl.skipping] latch instantly finishes whatever is still revealing.
 */
@Suppress("ComposeComposableModifier")
@Composable
fun TypewriterText(
    text: String,
    style: TextStyle,
    color: Color,
    after: Int = 0,
    control: TypewriterControl,
    pace: Long = 40L,
    modifier: Modifier = Modifier,
) {
    val cursor = remember(text) { mutableIntStateOf(0) }
    val view = LocalView.current
    LaunchedEffect(text) {
        cursor.intValue = 0
        // Registered before waiting its turn, so expected already covers lines that have not
        // started and finished stays false until all have typed.
        control.register(text.length)
        // Polls every 40 ms until after earlier lines have finished; with after = 0 it starts at
        // once.
        while (control.linesDone < after) delay(40L)
        val n = text.length
        var i = 0
        while (i < n) {
            if (control.skipping) {
                cursor.intValue = text.length
                break
            }
            cursor.intValue = i + 1
            // Haptic tick per printed character, skipping whitespace.
            if (!text[i].isWhitespace()) view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            val p = text[i]
            // Punctuation pauses longer. At pace 40, "Hi, you." takes 6 × 40 + 2 × 250 = 740 ms.
            delay(if (p == ',' || p == '.' || p == '!' || p == '?') 250L else pace)
            i++
        }
        // Reached after a skip, a full run or empty text, so the line always ends fully shown
        // before it reports finish.
        cursor.intValue = text.length
        control.finish(text.length)
    }
    val typed =
        buildAnnotatedString {
            withStyle(SpanStyle(color = color)) { append(text.take(cursor.intValue)) }
            withStyle(SpanStyle(color = Color.Transparent)) { append(text.drop(cursor.intValue)) }
        }
    Text(
        text = typed,
        modifier = modifier,
        style = style,
    )
}
