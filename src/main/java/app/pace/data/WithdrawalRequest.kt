/*
 * Serializable withdrawal request; a missing amountBaseUnits decodes as null and a missing asset
 * as "token".
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawalRequest(
    val amountBaseUnits: Int? = null,
    val asset: String = "token",
)
