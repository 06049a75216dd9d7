/*
 * Serializable withdrawal result; id, lamports and status are required, while absent signature,
 * error, steps or simulated decode as null.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawalResponse(
    val id: String,
    val lamports: Int,
    val status: String,
    val signature: String? = null,
    val error: String? = null,
    val steps: Int? = null,
    val simulated: Boolean? = null,
)
