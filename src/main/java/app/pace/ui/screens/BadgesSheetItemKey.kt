package app.pace.ui.screens

import app.pace.data.Badge

import kotlin.jvm.internal.Lambda

class BadgesSheetItemKey(
    private val key: (Badge) -> Any?,
    private val items: List<Badge>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * index must lie within items; otherwise the list lookup throws.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
