/*
 * Holds one step-count record: its time span as strings, its source, and whether a user entered
 * it.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class StepSample(
    val uuid: String,
    val startDate: String,
    val endDate: String,
    val count: Int,
    val sourceName: String,
    val sourceBundleIdentifier: String,
    val wasUserEntered: Boolean,
)
