package app.pace.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import app.pace.data.Badge

import kotlin.jvm.internal.Lambda

class BadgesSheetItemSpan(
    private val span: (LazyGridItemSpanScope, Badge) -> GridItemSpan,
    private val items: List<Badge>,
) : Lambda<GridItemSpan>(2), (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Looks up the badge at index before calling span, so index must lie within items.
     */
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
