package app.pace.data

import kotlinx.serialization.Serializable

/** Serialized as {"dailyStepGoal": int}. */
@Serializable
data class GoalRequest(
    val dailyStepGoal: Int
)
