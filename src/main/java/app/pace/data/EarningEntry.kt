/*
 * Holds one serializable earning record.
 */
package app.pace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EarningEntry(
    val kind: String,
    val lamports: Int,
    @SerialName("created_at")
    val createdAt: String,
)
