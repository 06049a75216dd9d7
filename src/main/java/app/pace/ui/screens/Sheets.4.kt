package app.pace.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.pace.ui.components.CoinMark

@Composable
private fun CoinScatter() {
    // Each Triple holds x and y as fractions of the box size, then the coin size in dp.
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
        // Subtracting half the size centres each coin on its spot (26 → 13dp); integer division
        // truncates odd sizes (25 → 12).
        spots.forEach { (x, y, size) ->
            Box(Modifier.offset(maxWidth * x - (size / 2).dp, maxHeight * y - (size / 2).dp)) {
                CoinMark(size.dp)
            }
        }
    }
}
