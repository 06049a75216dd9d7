package app.pace

import kotlinx.coroutines.flow.update

/**
 * Deletes the account under a busy guard, then resets every field of
 * the state back to its default but keeps `onboardingSeen`.
 */
internal suspend fun AppModel.deleteAccountPerform() {
    _state.update { it.copy(busy = true, status = null) }
    try {
        api.deleteAccount()
        // Replaces the whole state with defaults, copying only onboardingSeen from the value
        // current at update time.
        _state.update { UiState(onboardingSeen = it.onboardingSeen) }
    } catch (e: Throwable) {
        _state.update { it.copy(status = e.message?.take(120)) }
    }
    _state.update { it.copy(busy = false) }
}
