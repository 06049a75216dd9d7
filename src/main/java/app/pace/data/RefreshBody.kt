/*
 * Serializable body with one field, encoded under the JSON key refresh_token.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
internal data class RefreshBody(
    val refresh_token: String,
)
