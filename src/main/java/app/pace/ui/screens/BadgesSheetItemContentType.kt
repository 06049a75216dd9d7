package app.pace.ui.screens

import app.pace.data.Badge

import kotlin.jvm.internal.Lambda

class BadgesSheetItemContentType(
    private val contentType: (Badge) -> Any?,
    private val items: List<Badge>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * contentType receives the badge at index, never the index itself.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
