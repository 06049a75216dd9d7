/*
 * Bundles one week's step count, step target, bonus tokens, claimed and claimable flags and days
 * remaining as one kotlinx.serialization type.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class WeeklyState(
    val weekStart: String,
    val steps: Int,
    val targetSteps: Int,
    val bonusTokens: Int,
    val claimed: Boolean,
    val claimable: Boolean,
    val daysRemaining: Int,
)
