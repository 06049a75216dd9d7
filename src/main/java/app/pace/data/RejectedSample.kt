/*
 * Serializable pair of a uuid string and a reason string, both required.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class RejectedSample(
    val uuid: String,
    val reason: String,
)
