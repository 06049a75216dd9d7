/*
 * Serializable snapshot of badge progress; the uncollected counts default to zero when absent from
 * the input.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class BadgeState(
    val badges: List<Badge>,
    val earnedCount: Int,
    val totalCount: Int,
    val uncollectedCount: Int = 0,
    val uncollectedTokens: Int = 0
)
