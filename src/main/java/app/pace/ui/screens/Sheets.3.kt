package app.pace.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.pace.ui.components.BracketButton
import app.pace.ui.components.CoinMark
import app.pace.ui.components.Pill
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale
import kotlinx.coroutines.delay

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
    var taps by remember { mutableIntStateOf(0) }
    // Not pending means the box is skipped. remember has no key, so a later change to pending
    // doesn't reset this.
    var opened by remember { mutableStateOf(!pending) }
    // Elastic physics: a spring toss up, a spring fall back to rest, and a
    // squash + rebound when the box lands.
    val y = remember { Animatable(0f) }
    val squash = remember { Animatable(0f) }

    // Tapping stops counting once opened, and never counts when not pending.
    Box(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .clickable(enabled = pending && !opened) { taps++ },
        contentAlignment = Alignment.Center,
    ) {
        // Keyed on taps, so each tap cancels any bounce still running and restarts from the box's
        // current position and squash. A fast triple tap therefore plays only the last bounce in
        // full.
        LaunchedEffect(taps) {
            // taps is 0 on first composition, so this skips a bounce when the screen first
            // appears.
            if (taps == 0) return@LaunchedEffect
            // Toss up, fall back, then a short squash that springs back.
            y.animateTo(-34f, spring(dampingRatio = 0.62f, stiffness = 900f))
            y.animateTo(0f, spring(dampingRatio = 0.45f, stiffness = 320f))
            // At 0.06 the box is drawn 1.06 wide and 0.94 tall.
            squash.animateTo(0.06f, tween(80))
            squash.animateTo(0f, spring(dampingRatio = 0.5f))
            // Runs only after the whole bounce finishes, so the third bounce plays out before the
            // reveal. A tap during the delay restarts the effect, and taps is still at least 3, so
            // it opens after that bounce instead.
            if (taps >= 3) { delay(120); opened = true }
        }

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
                Image(
                    painterResource(app.pace.R.drawable.mystery_box), null,
                    Modifier.size(210.dp)
                        .offset(y = y.value.dp)
                        .scale(scaleX = 1f + squash.value, scaleY = 1f - squash.value),
                )
                Spacer(Modifier.height(26.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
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
