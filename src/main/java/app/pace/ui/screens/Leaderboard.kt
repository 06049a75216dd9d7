/*
 * Draws the leaderboard tab. Two segment rows pick a metric and a period by index, and a
 * LaunchedEffect asks the caller to load that board. The rows then render whatever board UiState
 * holds. Each row shows rank, avatar, name, handle and score. When an entry says the user has an
 * uploaded photo, the row fetches it through the API and otherwise keeps the preset avatar. The
 * screen only reads state; loading and storing the board happen behind onLoad.
 */
package app.pace.ui.screens

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import app.pace.AppModel
import app.pace.UiState
import app.pace.ui.components.EmptyState
import app.pace.ui.components.Region
import app.pace.ui.components.SectionRule
import app.pace.ui.components.SegmentRow
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

/**
 * Indexed by the selected segment, so the order here must match the labels passed to SegmentRow
 * below.
 */
private val METRICS = listOf("steps", "tokens")
private val PERIODS = listOf("day", "week", "month", "all")

/** Everyone ranked by the chosen metric and period, with the caller's own row below. */
@Composable
fun LeaderboardScreen(state: UiState, model: AppModel, onLoad: (type: String, period: String) -> Unit) {
    // The screen starts on the step metric and on week, which is index 1 of PERIODS.
    var metric by remember { mutableIntStateOf(0) }
    var period by remember { mutableIntStateOf(1) }
    // Loads when the tab opens and again on each change.
    LaunchedEffect(metric, period) { onLoad(METRICS[metric], PERIODS[period]) }
    // Scores read as, for example, "9000 steps" for the step metric, or as the value followed by
    // the token symbol for the other metric.
    val unit = if (metric == 0) "steps" else state.symbol

    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .verticalScroll(rememberScrollState()),
    ) {
        Region("Leaderboard") {
            SegmentRow(listOf("Steps", state.symbol), metric) { metric = it }
            Spacer(Modifier.height(10.dp))
            SegmentRow(listOf("Day", "Week", "Month", "All"), period) { period = it }
        }
        SectionRule()
        val board = state.board
        Region("Ranking") {
            // A board that is not loaded yet and an empty board both show the same empty message.
            if (board == null || board.entries.isEmpty()) {
                EmptyState("Nobody yet", "Walk to put yourself on the board.")
            } else {
                board.entries.forEach {
                    BoardRow("${it.rank}", it.userId, it.displayName, it.handle, it.avatar, it.hasPhoto, "${it.value} $unit", model)
                }
            }
        }
        // The caller's own row appears only when the board carries one; a missing rank shows a
        // dash.
        board?.me?.let { me ->
            SectionRule()
            Region("You") {
                BoardRow(me.rank?.toString() ?: "—", me.userId, me.displayName, me.handle, me.avatar, me.hasPhoto, "${me.value} $unit", model)
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

@Composable
private fun BoardRow(
    rank: String,
    userId: String,
    name: String,
    handle: String,
    avatar: String,
    hasPhoto: Boolean,
    score: String,
    model: AppModel,
) {
    // A photo is fetched once per user; the preset shows until it arrives.
    val photo by produceState<ImageBitmap?>(null, userId, hasPhoto) {
        // Keyed on userId and hasPhoto, so a row that switches to another user restarts at null.
        // The fetch-and-decode lambda is handed to AvatarCache under the user's id. Any failure
        // leaves null, and the preset avatar stays.
        if (hasPhoto) value = runCatching { AvatarCache.get(userId) { decodePhoto(model.api.photo(userId)) } }.getOrNull()
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(rank, Modifier.width(36.dp), color = Palette.textSecondary, style = TypeScale.numeric)
        AvatarMark(avatar, 36.dp, photo)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(name, color = Palette.textPrimary, style = TypeScale.bodyStrong)
            Text("@$handle", color = Palette.textFaint, style = TypeScale.caption)
        }
        Text(score, color = Palette.brand, style = TypeScale.numeric)
    }
}

private fun decodePhoto(base64: String): ImageBitmap {
    // BitmapFactory returns null for bytes it cannot decode, which makes the conversion throw. The
    // runCatching in BoardRow turns that into no photo.
    val bytes = Base64.decode(base64, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size).asImageBitmap()
}
