package app.pace.ui.screens

import kotlin.jvm.internal.Lambda

object BadgesSheetDefaultKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever is passed in.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
