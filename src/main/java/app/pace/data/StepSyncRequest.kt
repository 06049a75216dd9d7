/*
 * Wraps a list of step samples in one serializable object under a single samples field.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class StepSyncRequest(
    val samples: List<StepSample>,
)
