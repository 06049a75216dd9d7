/*
 * Holds one serializable snapshot of a daily token drop, its claim status and streak.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class DailyDropState(
    val amountTokens: Int,
    val claimed: Boolean,
    val streakDays: Int,
    val multiplier: Double,
    val resetsInSeconds: Int,
)
