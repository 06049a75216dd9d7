package app.pace.data

import kotlinx.serialization.Serializable

/**
 * The email sign-up and sign-in body; internal, so only the API client builds it.
 */
@Serializable
internal data class Credentials(val email: String, val password: String)
