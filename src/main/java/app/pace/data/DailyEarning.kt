package app.pace.data

import kotlinx.serialization.Serializable

/** Earnings for one day, in base units. */
@Serializable data class DailyEarning(val day: String, val baseUnits: Int)
