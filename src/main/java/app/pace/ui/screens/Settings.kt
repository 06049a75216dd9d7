/*
 * Compose screens for the settings list, the profile editor and the earnings history, each drawn
 * inside a Sheet that reads only from a UiState and reports every action through callbacks.
 * SettingsScreen keeps a local flag that sits between the delete row and the real onDelete call.
 * ProfileScreen edits local copies of name, handle and avatar, checks them again on every
 * recomposition, and passes the cleaned values to onSave. A chosen photo goes straight from the
 * system picker to onUpload. While state.busy is set, the upload, remove and save controls are all
 * disabled.
 */
package app.pace.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import app.pace.UiState
import app.pace.ui.components.BracketButton
import app.pace.ui.components.Card
import app.pace.ui.components.EmptyState
import app.pace.ui.components.NavRow
import app.pace.ui.components.NotePopup
import app.pace.ui.components.Region
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

// Deleting the account asks for confirmation in a popup first.
@Composable
fun SettingsScreen(
    state: UiState,
    onClose: () -> Unit,
    onProfile: () -> Unit,
    onGoal: () -> Unit,
    onWallet: () -> Unit,
    onResetOnboarding: () -> Unit,
    onSignOut: () -> Unit,
    onDelete: () -> Unit,
) {
    // Remembered across recompositions; only the delete row sets it, and only the popup's confirm
    // action clears it.
    var confirmDelete by remember { mutableStateOf(false) }
    Sheet("Settings", onClose) {
        // The trailing lambda only raises the flag, so tapping the row shows the popup instead of
        // deleting.
        settingsSheetContent(state, onProfile, onGoal, onWallet, onResetOnboarding, onSignOut) { confirmDelete = true }
    }
    if (confirmDelete) {
        NotePopup(
            "Delete your account? Your steps, balance, badges and streak go with it, and this cannot be undone.",
            "Delete",
        ) {
            // Clearing the flag before onDelete means the popup leaves composition on the next
            // recomposition, whatever onDelete then does to the state.
            confirmDelete = false
            onDelete()
        }
    }
}

/** The rows of the Settings sheet; [onDeleteRequest] only asks for confirmation. */
@Composable
private fun settingsSheetContent(
    state: UiState,
    onProfile: () -> Unit,
    onGoal: () -> Unit,
    onWallet: () -> Unit,
    onResetOnboarding: () -> Unit,
    onSignOut: () -> Unit,
    onDeleteRequest: () -> Unit,
) {
    Column(Modifier.padding(horizontal = Metrics.gutter)) {
        NavRow(Icons.Filled.Person, "Profile", state.profile?.displayName, onProfile)
        // The goal is shown as a plain number, so a goal of 10000 reads "10000".
        NavRow(Icons.Filled.Flag, "Daily goal", "${state.dailyStepGoal}", onGoal)
        // shortAddress runs only when an address exists; a null address shows "Not set".
        NavRow(Icons.Filled.AccountBalanceWallet, "Wallet", state.walletAddress?.let { shortAddress(it) } ?: "Not set", onWallet)
        NavRow(Icons.Filled.Replay, "Learn again", onClick = onResetOnboarding)
        NavRow(Icons.AutoMirrored.Filled.Logout, "Sign out", onClick = onSignOut)
        NavRow(Icons.Filled.DeleteForever, "Delete account", onClick = onDeleteRequest)
    }
}

/**
 * The profile editor: avatar, name and handle. Save stays disabled until the
 * name and the handle are valid.
 */
@Composable
fun ProfileScreen(
    state: UiState,
    onSave: (name: String, handle: String, avatar: String) -> Unit,
    onUpload: (Uri) -> Unit,
    onRemovePhoto: () -> Unit,
    onClose: () -> Unit,
) {
    // The system photo picker, launched for images only.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> uri?.let(onUpload) }

    // remember has no keys, so these values come from state only on first composition; a later
    // profile update will not overwrite what the user has typed.
    var name by remember { mutableStateOf(state.profile?.displayName ?: "") }
    var handle by remember { mutableStateOf(state.profile?.handle ?: "") }
    // With no profile, the editor starts on the "slate" preset key.
    var avatar by remember { mutableStateOf(state.profile?.avatar ?: "slate") }
    // Example: a name of " Al " trims to "Al" (length 2) and passes, while a handle of "ab" fails
    // on length. isLetterOrDigit also accepts non-ASCII letters.
    val canSave = name.trim().length in 2..24 && handle.length in 3..20 && handle.all { it.isLetterOrDigit() || it == '_' }
    Sheet("Profile", onClose) {
        Column(Modifier.fillMaxWidth().padding(Metrics.gutter), horizontalAlignment = Alignment.CenterHorizontally) {
            AvatarMark(key = avatar, size = 88.dp, image = state.avatarBitmap)
            // Uploading a photo comes first; the preset swatches below are
            // the alternative.
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Text(
                    text = if (state.busy) "Uploading…" else "Upload photo",
                    color = Palette.brand,
                    style = TypeScale.button,
                    modifier = Modifier.clickable(enabled = !state.busy) {
                        // Uses the ImageOnly filter; if the user cancels, the result is a null uri
                        // and onUpload is not called.
                        picker.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageOnly,
                            ),
                        )
                    },
                )
                // Remove appears only when the profile already has an uploaded image.
                if (state.profile?.avatarImage != null) {
                    Text("·", color = Palette.textFaint, style = TypeScale.button)
                    Text("Remove", color = Palette.textSecondary, style = TypeScale.button, modifier = Modifier.clickable(enabled = !state.busy, onClick = onRemovePhoto))
                }
            }
        }
        Region(if (state.profile?.avatarImage != null) "Or pick a preset" else "Avatar") {
            // Picking a preset changes only the local avatar key; nothing is sent until Save.
            AvatarPicker(avatar, state.profile?.avatars) { avatar = it }
        }
        Region("Name") {
            // take(24) caps input at the same limit canSave uses, so a 25th character is simply
            // dropped.
            Field(name, "Your name") { name = it.take(24) }
        }
        Region("Handle") {
            // Input is lowercased and capped at 20, so "Run_42!" becomes "run_42!", which still
            // fails canSave because of the "!".
            Field(handle, "your handle", prefix = "@") { handle = it.lowercase().take(20) }
        }
        Column(Modifier.padding(horizontal = Metrics.gutter)) {
            BracketButton(if (state.busy) "Saving…" else "Save", enabled = !state.busy && canSave) {
                // Only the name is trimmed, because canSave already rejects a handle that contains
                // spaces.
                onSave(name.trim(), handle, avatar)
            }
            // A non-null status message is shown as an error caption under the button.
            state.status?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = Palette.negative, style = TypeScale.caption)
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

/** Single-line text field on a card, with an optional prefix and a placeholder shown while empty. */
@Composable
internal fun Field(value: String, placeholder: String, prefix: String? = null, onChange: (String) -> Unit) {
    Card {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (prefix != null) Text(prefix, color = Palette.textSecondary, style = TypeScale.body)
            // weight(1f) gives the input all the width left after the prefix.
            Box(Modifier.weight(1f)) {
                // The placeholder is drawn first in the Box, so the text field lies on top and
                // still gets the touches while the hint shows.
                if (value.isEmpty()) Text(placeholder, color = Palette.textFaint, style = TypeScale.body)
                BasicTextField(
                    value = value,
                    onValueChange = onChange,
                    singleLine = true,
                    textStyle = TypeScale.body.copy(color = Palette.textPrimary),
                    cursorBrush = SolidColor(Palette.brand),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Lists the earnings, or an empty state when there are none, inside the shared Sheet.
 */
@Composable
fun HistoryScreen(state: UiState, onClose: () -> Unit) {
    Sheet("Earnings", onClose) {
        if (state.earnings.isEmpty()) {
            // The hint uses the per-token step count, so with 1000 it reads "Walk 1000 steps to
            // mint your first token."
            EmptyState("Nothing yet", "Walk ${state.stepsPerToken} steps to mint your first token.")
        } else {
            Column(Modifier.padding(horizontal = Metrics.gutter)) {
                // Each row gets the whole state along with its own earning.
                state.earnings.forEach { EarningRow(it, state) }
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}
