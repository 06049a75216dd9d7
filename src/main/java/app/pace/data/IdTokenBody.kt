package app.pace.data

import kotlinx.serialization.Serializable

/**
 * Renaming provider or id_token changes serialized keys; private limits use to this file.
 */
@Serializable
private data class IdTokenBody(val provider: String, val id_token: String)
