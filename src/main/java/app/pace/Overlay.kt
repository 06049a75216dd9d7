package app.pace

import app.pace.data.Badge

/** Screens shown over the current tab. */
sealed interface Overlay {
    /**
     * Sealed, so exhaustive when expressions must cover every case; only BadgeDetailOverlay
     * carries data, the objects hold no state.
     */
    data object Wallet : Overlay
    data object Settings : Overlay
    data object Claim : Overlay
    /** Step goal editor. */
    data object Goal : Overlay
    /** Activity history. */
    data object History : Overlay
    /** Calendar view. */
    data object Calendar : Overlay
    /** Badge wall. */
    data object Badges : Overlay
    /** Detail view of a single badge. */
    data class BadgeDetailOverlay(val badge: Badge) : Overlay
    /** Own profile. */
    data object Profile : Overlay
}
