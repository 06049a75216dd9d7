package app.pace.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails when any field without a default is missing from the payload.
 */
@Serializable
data class RemoteConfig(
    val tokenSymbol: String? = null,
    val stepsPerToken: Int,
    val tokenDecimals: Int,
    val dailyRewardedStepCap: Int,
    val minimumWithdrawalBaseUnits: Int,
    val solanaCluster: String,
    // Payout mode flag; `null` when the config doesn't carry it.
    val payoutsLive: Boolean? = null
)
