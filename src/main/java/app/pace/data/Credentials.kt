package app.pace.data

import kotlinx.serialization.Serializable

/**
 * Private, so only this file can build or serialize it.
 */
@Serializable
private data class Credentials(val email: String, val password: String)
