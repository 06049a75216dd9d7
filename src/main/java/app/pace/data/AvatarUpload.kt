/*
 * Holds an image as a Base64 string in a single-field object that kotlinx.serialization can
 * encode.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class AvatarUpload(val imageBase64: String)
