/*
 * Serializable standing for one user; rank defaults to null, so payloads that omit rank still
 * decode.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardMe(
    val userId: String,
    val rank: Int? = null,     // null when unranked
    val value: Long,
    val displayName: String,
    val handle: String,
    val avatar: String,
    val hasPhoto: Boolean,
)
