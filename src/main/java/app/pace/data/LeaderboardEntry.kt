/*
 * Serializable leaderboard row pairing a user's rank and Long score with their display identity
 * fields.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardEntry(
    val rank: Int,
    val userId: String,
    val displayName: String,
    val handle: String,
    val avatar: String,
    val hasPhoto: Boolean,
    val value: Long,
)
