package app.pace

import kotlinx.coroutines.flow.update

/**
 * Refreshes everything under a busy guard.
 */
internal suspend fun AppModel.refreshPerform() {
    _state.update { it.copy(busy = true, status = null) }
    try {
        refreshAll()
    } catch (e: Throwable) {
        // A null message leaves status null; longer messages keep their first 120 characters.
        _state.update { it.copy(status = e.message?.take(120)) }
    }
    _state.update { it.copy(busy = false) }
}
