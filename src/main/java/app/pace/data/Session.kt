/*
 * Serializable token pair with an optional user; expires_in defaults to 3600 when the field is
 * absent.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class Session(
    val access_token: String,
    val refresh_token: String,
    val expires_in: Long = 3600,
    val user: SessionUser? = null,
)
