package app.pace

import kotlinx.coroutines.flow.update

/**
 * Collects the daily bonus under a busy guard, then refreshes
 * everything. On failure the first 120 characters of the error
 * message are shown as the status.
 */
internal suspend fun AppModel.collectDailyPerform() {
    _state.update { it.copy(busy = true, status = null) }
    try {
        // A collect failure skips the refresh; a refresh failure reports an error even though
        // collection succeeded.
        api.collectDaily()
        refreshAll()
    } catch (e: Throwable) {
        _state.update { it.copy(status = e.message?.take(120)) }
    }
    _state.update { it.copy(busy = false) }
}
