package app.pace.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.pace.UiState
import app.pace.data.Badge
import app.pace.ui.components.SectionRule
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

/** Full-screen badge grid, grouped by badge group. */
@Composable
fun BadgesSheet(state: UiState, onClose: () -> Unit, onBadge: (Badge) -> Unit) {
    val catalog = state.badges
    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Metrics.gutter, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Falls back to a plain title while the catalog is null.
            Text(
                catalog?.let { "${it.earnedCount} of ${it.totalCount}" } ?: "Badges",
                Modifier.weight(1f),
                style = TypeScale.section,
                color = Palette.textPrimary
            )
            Text(
                "Close",
                Modifier.clickable { onClose() }.padding(4.dp),
                style = TypeScale.button,
                color = Palette.brand
            )
        }
        SectionRule()

        // groupBy keeps the order in which each group first appears, so badges cluster by group
        // without headers. A null catalog gives an empty grid.
        val groups = catalog?.badges?.groupBy { it.group }.orEmpty().toList()
        // Column count is (width + 12) / (96 + 12), at least one: 336dp of content width gives 3
        // columns of 104dp each.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(96.dp),
            contentPadding = PaddingValues(Metrics.gutter),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keys must be unique across every group, not just within one, because all groups feed
            // one grid; a repeated badge key makes Compose throw.
            groups.forEach { (_, items) ->
                items(items, key = { it.key }) { b -> BadgeGridItem(b, state, onBadge) }
            }
        }
    }
}

@Composable
private fun BadgeGridItem(b: Badge, state: UiState, onBadge: (Badge) -> Unit) {
    // Badges that are locked or not yet shown as earned render as tier 0.
    val lockedOrPreDest = state.badgeHonestyState(b) != BadgeHonestyState.EARNED_EXPRESSED
    app.pace.ui.components.BadgeTile(
        asset = b.asset, kind = b.tierLabel, title = b.name,
        tier = if (lockedOrPreDest) 0 else b.tier,
        onClick = { onBadge(b) }
    )
}
