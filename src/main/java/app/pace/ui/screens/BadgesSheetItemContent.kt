package app.pace.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import app.pace.UiState
import app.pace.data.Badge

class BadgesSheetItemContent(
    private val items: List<Badge>,
    private val state: UiState,
    private val onBadge: (Badge) -> Unit,
) {
  @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The click lambda captures b, so onBadge always gets this tile's own badge.
        val b = items[index]
        BadgeTile(b, state.symbol) { onBadge(b) }
    }
}
