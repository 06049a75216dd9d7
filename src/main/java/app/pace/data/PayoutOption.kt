/*
 * Serializable payout choice; tokens and usd default to null, and legs to an empty PayoutLeg list
 * when absent.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class PayoutOption(
    val id: String,
    val symbol: String,
    val tokens: Double? = null,
    val usd: Double? = null,
    val legs: List<PayoutLeg> = emptyList()
)
