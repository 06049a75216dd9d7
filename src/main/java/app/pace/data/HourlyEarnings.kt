/*
 * Holds a serializable day string paired with a list of integers.
 */
package app.pace.data

import kotlinx.serialization.Serializable

/**
 * Serialized keys follow the property names day and hours.
 */
@Serializable
data class HourlyEarnings(val day: String, val hours: List<Int>)
