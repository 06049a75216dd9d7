/*
 * Carries a single device identifier as a serializable request body.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRequest(
    val deviceId: String,
)
