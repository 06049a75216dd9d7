/*
 * Serializable profile fields (display name, handle, avatar), each required because none has a
 * default.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class ProfileUpdate(
    val displayName: String,
    val handle: String,
    val avatar: String,
)
