/*
 * Serializable session token whose expiry is kept as a raw, unparsed string.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class SessionResponse(val token: String, val expiresAt: String)
