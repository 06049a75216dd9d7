package app.pace.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.pace.data.Badge
import app.pace.ui.components.BracketButton
import app.pace.ui.components.ButtonKind
import app.pace.ui.components.CoinMark
import app.pace.ui.components.ProgressTrack
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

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
        // The Column wraps its height, so the Box centres the whole stack vertically.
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
                // Reads "+50 <symbol> earned" in the positive colour once earned, otherwise "when
                // you get it" in the brand colour.
                Text(
                    "+${badge.tokens} $symbol${if (badge.earned) " earned" else " when you get it"}",
                    style = TypeScale.bodyStrong,
                    color = if (badge.earned) Palette.positive else Palette.brand,
                )
            }
            // Earned badges skip the progress track and counts entirely.
            if (!badge.earned) {
                Spacer(Modifier.height(20.dp))
                ProgressTrack(fraction = badge.fraction)
                Spacer(Modifier.height(8.dp))
                // fillMaxWidth lets the weighted spacer below push the "to go" caption to the
                // right edge. Without it the Row wraps its content and the two captions sit side
                // by side.
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text("${badge.progress} of ${badge.target}", style = TypeScale.caption, color = Palette.textSecondary)
                    Spacer(Modifier.weight(1f))
                    // Remaining count is target minus progress. For example, progress 7 of target
                    // 10 shows "3 to go".
                    Text("${badge.target - badge.progress} to go", style = TypeScale.caption, color = Palette.textFaint)
                }
            }
            Spacer(Modifier.height(28.dp))
            // The collect button depends only on claimable, not on earned.
            if (badge.claimable) {
                BracketButton("Collect ${badge.tokens} $symbol", onClick = onCollect)
                // This gap sits inside the branch so Close gets no extra space when there is no
                // collect button.
                Spacer(Modifier.height(10.dp))
            }
            BracketButton("Close", kind = ButtonKind.Secondary, onClick = onClose)
        }
    }
}
