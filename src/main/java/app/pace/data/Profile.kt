/*
 * Serializable profile where displayName, handle and avatar are required and the two image fields
 * may be null.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val displayName: String,
    val handle: String,
    val avatar: String,
    val avatarImage: String? = null,
    val avatars: List<String>? = null,
)
