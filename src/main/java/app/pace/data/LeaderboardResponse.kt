/*
 * Serializable leaderboard payload that pairs metric and period strings with its entries and a
 * LeaderboardMe value.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardResponse(
    val metric: String,
    val period: String,
    val entries: List<LeaderboardEntry>,
    val me: LeaderboardMe,
)
