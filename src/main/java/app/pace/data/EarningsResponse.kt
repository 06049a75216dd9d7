/*
 * Holds a list of earning entries as one serializable response body.
 */
package app.pace.data

import kotlinx.serialization.Serializable

/**
 * Serialized as {"entries": [...]}, each element an EarningEntry.
 */
@Serializable
data class EarningsResponse(
    val entries: List<EarningEntry>
)
