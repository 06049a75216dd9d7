/*
 * Carries a single wallet address string, made serializable with kotlinx.serialization.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class WalletResponse(val walletAddress: String)
