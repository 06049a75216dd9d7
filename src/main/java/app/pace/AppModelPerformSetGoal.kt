/*
 * Sets the daily step goal through the api, marking goalSet and storing the server's goal, or a
 * cut error message on failure.
 */
package app.pace

import kotlinx.coroutines.flow.update

internal suspend fun AppModel.performSetGoal(steps: Int) {
    _state.update { it.copy(busy = true, status = null) }
    try {
        val r = api.setGoal(steps)
        _state.update { it.copy(goalSet = true, dailyStepGoal = r.dailyStepGoal) }
    } catch (t: Throwable) {
        _state.update { it.copy(status = t.message?.take(120)) }
    }
    _state.update { it.copy(busy = false) }
}
