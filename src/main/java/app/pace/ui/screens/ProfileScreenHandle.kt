/*
 * Binds a handle field to shared state and cleans each edit before writing it back.
 */
package app.pace.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import java.util.Locale

private class ProfileScreenHandle(
    private val handle: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Locale.ROOT makes the lowercasing independent of device language, and isLetterOrDigit
        // also admits non-ASCII characters.
        Field(
            handle.value,
            "handle",
            "@",
        ) {
            // Handles keep only lowercase letters, digits and underscores
            handle.value = it.lowercase(Locale.ROOT).filter { c -> c.isLetterOrDigit() || c == '_' }
        }
    }
}
