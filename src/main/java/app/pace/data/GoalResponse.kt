package app.pace.data

import kotlinx.serialization.Serializable

/** Serialized as {"dailyStepGoal": int, "goalSet": bool?}. */
@Serializable
data class GoalResponse(
    val dailyStepGoal: Int,
    val goalSet: Boolean? = null
)
