/*
 * Serializable record of one payout part: its symbol, amount, usd value and unitPrice.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class PayoutLeg(
    val symbol: String,
    val amount: Double,
    val usd: Double,
    val unitPrice: Double
)
