/*
 * Serializable rewards snapshot; tenKBadgeTokens falls back to 0 when absent from decoded input.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class RewardsState(
    val daily: DailyDropState,
    val weekly: WeeklyState,
    val tenKBadgeTokens: Int = 0
)
