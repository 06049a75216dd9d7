/*
 * Serializable user identity nested in Session; email may be absent or null.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class SessionUser(
    val id: String,
    val email: String? = null,
)
