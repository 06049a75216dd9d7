package app.pace.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.pace.UiState

private class ProfileScreenAvatars(
    private val state: UiState,
    private val avatar: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        // When profile is null, the grid shows only the current selection.
        val avatars: List<String> = state.profile?.avatars ?: listOf(avatar.value)
        // Avatars are laid out in rows of four
        for (row in avatars.chunked(4)) {
            // For example, 10 avatars give rows of 4, 4 and 2, spaced 12.dp apart.
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp), Alignment.Top) {
                for (choice in row) {
                    Box(
                        Modifier.clickable(onClick = { avatar.value = choice }),
                        Alignment.TopStart,
                    ) {
                        AvatarMark(choice, 52.dp)
                    }
                }
            }
            // Added after every row, so the grid also ends with a 12.dp gap.
            Spacer(Modifier.height(12.dp))
        }
    }
}
