package app.pace.data

import kotlinx.serialization.Serializable

/** One entry per badge (earned + claimed, or earned + claimable, or locked). */
@Serializable
data class Badge(
    val key: String,
    val title: String,
    val detail: String,
    val icon: String,
    val group: String,
    val tokens: Int,
    val target: Int,
    val progress: Int,
    val earned: Boolean,
    val earnedAt: String? = null,
    val collected: Boolean? = null,
) {
    /** Earned but the token payout hasn't been collected yet. */
    val claimable: Boolean get() = earned && collected != true
    /**
     * Target of zero or less gives 0 rather than dividing by zero; progress past target caps at 1,
     * e.g. 7 of 5 gives 1.0.
     */
    val fraction: Float get() = if (target <= 0) 0f else (progress.toFloat() / target).coerceAtMost(1f)
}
