/*
 * Balance in base units and tokens; wallet and goal fields default to null when absent.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class BalanceResponse(
    val balanceBaseUnits: Int,
    val balanceTokens: Double,
    val walletAddress: String? = null,
    val dailyStepGoal: Int? = null,
    val goalSet: Boolean? = null
)
