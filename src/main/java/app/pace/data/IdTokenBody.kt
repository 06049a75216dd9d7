package app.pace.data

import kotlinx.serialization.Serializable

/**
 * Renaming provider or id_token changes serialized keys; internal limits use to this module.
 */
@Serializable
internal data class IdTokenBody(val provider: String, val id_token: String)
