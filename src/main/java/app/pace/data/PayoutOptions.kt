/*
 * Serializable payout data in which every field has a default, so absent keys still decode.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class PayoutOptions(
    val options: List<PayoutOption> = emptyList(),
    val usd: Double? = null,
    val paceUsdPrice: Double? = null,
)
