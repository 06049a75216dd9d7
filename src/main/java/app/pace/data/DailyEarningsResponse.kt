/*
 * Wraps a list of DailyEarning records as one serializable response.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class DailyEarningsResponse(
    val days: List<DailyEarning>,
)
