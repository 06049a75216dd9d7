package app.pace.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.pace.UiState
import app.pace.ui.components.Card
import app.pace.ui.components.CoinMark
import app.pace.ui.components.RowDivider
import app.pace.ui.components.SegmentRow
import app.pace.ui.components.SlideToConfirm
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

/**
 * Claim sheet: the holder takes the balance either as the token or, when the payout
 * offers one, as a stock basket, then slides to confirm. [onConfirm] receives the
 * chosen option id ("token" or "basket").
 */
@Composable
fun ClaimSheet(
    state: UiState,
    onConfirm: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // The stock option is found by its id "basket". It is null when there is no payout or the
    // payout offers no such option, and then the whole picker is hidden.
    val basket = state.payout?.options?.firstOrNull { it.id == "basket" }
    // Starts as "token", so a claim with no basket option always confirms with "token".
    var choice by remember { mutableStateOf("token") }

    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .padding(Metrics.gutter),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Cancel",
                style = TypeScale.button,
                color = Palette.textSecondary,
                modifier = Modifier
                    .clickable(onClick = onCancel)
                    .padding(4.dp),
            )
            Spacer(Modifier.weight(1f))
            Text("Claim", style = TypeScale.section, color = Palette.textPrimary)
            Spacer(Modifier.weight(1f))
            // The fixed 48dp on the right roughly offsets the Cancel text on the left. The two
            // equal weighted spacers alone would push the title off centre.
            Spacer(Modifier.width(48.dp))
        }

        // Balance and, when known, its dollar value.
        Spacer(Modifier.weight(1f))
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            CoinMark(54.dp)
            Spacer(Modifier.height(14.dp))
            Text(
                "${state.balanceTokens} ${state.symbol}",
                style = TypeScale.mega,
                color = Palette.textPrimary,
            )
            Spacer(Modifier.height(6.dp))
            // With no payout, or no dollar value on it, a generic caption is shown instead of a
            // price.
            val worth = state.payout?.usd
            Text(
                if (worth != null) "Worth about $${"%.2f".format(worth)} either way" else "Everything you've earned so far",
                style = TypeScale.caption,
                color = Palette.textSecondary,
            )
        }

        if (basket != null) {
            Spacer(Modifier.height(20.dp))
            SegmentRow(
                labels = listOf(state.symbol, "Stocks"),
                selected = if (choice != "token") 1 else 0,
                onSelect = { choice = if (it == 0) "token" else "basket" },
            )
            if (choice == "basket") {
                Spacer(Modifier.height(12.dp))
                Card {
                    // Dividers go only between legs, so there is none above the first leg or below
                    // the last.
                    basket.legs.forEachIndexed { i, leg ->
                        if (i > 0) {
                            Spacer(Modifier.height(2.dp))
                            RowDivider()
                            Spacer(Modifier.height(2.dp))
                        }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                leg.symbol,
                                style = TypeScale.bodyStrong,
                                color = Palette.textPrimary,
                                modifier = Modifier.weight(1f),
                            )
                            // Four decimals for share amounts, e.g. 1.5 shows as "1.5000". The
                            // dollar value uses two decimals, e.g. 12.3 shows as "$12.30".
                            Text("${"%.4f".format(leg.amount)}", style = TypeScale.numeric, color = Palette.textSecondary)
                            Spacer(Modifier.width(10.dp))
                            Text("$${"%.2f".format(leg.usd)}", style = TypeScale.numeric, color = Palette.brand)
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "Priced at the moment you claim. Stock prices move, so the exact amounts can shift slightly.",
                    style = TypeScale.caption,
                    color = Palette.textFaint,
                )
            }
        }

        // Destination wallet and network.
        Spacer(Modifier.weight(1f))
        Card {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text("To", style = TypeScale.body, color = Palette.textSecondary, modifier = Modifier.weight(1f))
                Text(
                    state.walletAddress?.let { shortAddress(it) } ?: "No wallet set",
                    style = TypeScale.numeric,
                    color = if (state.walletAddress == null) Palette.negative else Palette.textPrimary,
                )
            }
            Spacer(Modifier.height(12.dp))
            RowDivider()
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text("Network", style = TypeScale.body, color = Palette.textSecondary, modifier = Modifier.weight(1f))
                // Shows a dash until a config with a cluster is present.
                Text(state.config?.solanaCluster ?: "—", style = TypeScale.numeric, color = Palette.textPrimary)
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(
            "Sent on Solana. A transfer cannot be reversed.",
            style = TypeScale.caption,
            color = Palette.textFaint,
        )
        Spacer(Modifier.height(14.dp))
        SlideToConfirm(
            label = when {
                // The missing-wallet label is checked before busy, so it wins even while a send is
                // running.
                state.walletAddress == null -> "Add a wallet first"
                state.busy -> "Sending…"
                choice == "basket" -> "Slide for stocks"
                else -> "Slide to claim"
            },
            enabled = !state.busy && state.walletAddress != null,
            onConfirm = { onConfirm(choice) },
        )
        Spacer(Modifier.height(18.dp))
    }
}
