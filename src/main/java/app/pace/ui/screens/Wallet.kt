/*
 * Renders a payout-address form inside a sheet: the user types or pastes an address, the code
 * trims it and checks it with Base58.isSolanaAddress, and Save is enabled only when that check
 * passes and state.busy is false. Saving passes the trimmed text to onSave, so the caller owns
 * persistence and the busy flag. A saved state.walletAddress is then shown below the form,
 * shortened by shortAddress.
 */
package app.pace.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp

import app.pace.UiState
import app.pace.data.Base58
import app.pace.ui.components.ButtonKind
import app.pace.ui.components.BracketButton
import app.pace.ui.components.Card
import app.pace.ui.components.SectionLabel
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

/** Sheet for entering and saving the payout wallet address. */
@Composable
fun WalletScreen(state: UiState, onSave: (String) -> Unit, onClose: () -> Unit) {
    // Seeded once from the saved address; remember has no key, so a later change to
    // state.walletAddress does not reset what the user is editing.
    var address by remember { mutableStateOf(state.walletAddress ?: "") }
    val clipboard = LocalClipboardManager.current
    val clean = address.trim()
    // A Solana address: Base58 that decodes to 32 bytes
    val valid = Base58.isSolanaAddress(clean)

    Sheet(title = "Wallet", onClose = onClose) {
        Column(Modifier.padding(Metrics.gutter)) {
            Text(
                "Claims are sent to this address on wallet. Check it carefully — a transfer cannot be reversed.",
                color = Palette.textSecondary, style = TypeScale.body,
            )
            Spacer(Modifier.height(16.dp))
            Card {
                // Placeholder, drawn only while the field holds no text.
                if (address.isEmpty()) Text("Paste your address", color = Palette.textFaint, style = TypeScale.body)
                BasicTextField(
                    value = address,
                    onValueChange = { address = it.trim() },
                    textStyle = TypeScale.numeric.copy(color = Palette.textPrimary),
                    cursorBrush = SolidColor(Palette.brand),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.height(8.dp))
            // The error waits until something is entered, so an empty field shows no message even
            // though Save stays disabled.
            if (address.isNotEmpty() && !valid) {
                Text("That is not a valid address.", color = Palette.negative, style = TypeScale.caption)
                Spacer(Modifier.height(8.dp))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                BracketButton("Paste", ButtonKind.Secondary, modifier = Modifier.weight(1f)) {
                    // A clipboard with no text leaves the current address untouched.
                    clipboard.getText()?.text?.let { address = it.trim() }
                }
                BracketButton(
                    if (state.busy) "Saving…" else "Save",
                    enabled = valid && !state.busy,
                    modifier = Modifier.weight(1f),
                ) { onSave(address.trim()) }
            }

            // A null or empty saved address hides this whole block.
            state.walletAddress?.takeIf { it.isNotEmpty() }?.let {
                Spacer(Modifier.height(20.dp))
                SectionLabel("Currently paying to")
                Spacer(Modifier.height(6.dp))
                Text(shortAddress(it), color = Palette.textPrimary, style = TypeScale.numeric)
            }
            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * For a 44-character address this keeps the first 6 and last 4 characters around an ellipsis,
 * giving 11 characters; anything of 12 characters or fewer comes back unchanged.
 */
fun shortAddress(address: String): String =
    if (address.length > 12) address.take(6) + "…" + address.takeLast(4) else address
