/*
 * Binds a name field to shared state and writes each edit back unfiltered.
 */
package app.pace.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ProfileScreenName(
    private val name: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        Field(name.value, "Your name") { name.value = it }
    }
}
