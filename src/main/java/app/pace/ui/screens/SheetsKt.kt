@file:JvmName("SheetsKt")

package app.pace.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.pace.ui.components.SectionRule
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

// Full-screen sheet: a titled header with a close action above a scrollable content area.
@Composable
fun Sheet(title: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Metrics.gutter, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight lets the title take the remaining row width, pinning Close to the right edge
            // even with a long title.
            Text(title, style = TypeScale.section, color = Palette.textPrimary, modifier = Modifier.weight(1f))
            // Clickable comes before padding, so the 4dp counts toward the tap area.
            Text(
                "Close",
                style = TypeScale.button,
                color = Palette.brand,
                modifier = Modifier.clickable(onClick = onClose).padding(4.dp),
            )
        }
        SectionRule()
        // Weight gives this area all height left below the header and rule, so only the content
        // scrolls and the header stays in place.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
        ) { content() }
    }
}
