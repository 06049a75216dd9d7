package app.pace

import kotlinx.coroutines.flow.update

/**
 * Removes the user's avatar under a busy guard and stores the
 * returned `Profile` in the state, so no extra fetch is needed.
 */
internal suspend fun AppModel.removeAvatarPerform() {
    _state.update { it.copy(busy = true, status = null) }
    try {
        val updated = api.removeAvatar()
        // The profile is replaced only on success; on failure the previous profile stays in state.
        _state.update { it.copy(profile = updated) }
    } catch (e: Throwable) {
        _state.update { it.copy(status = e.message?.take(120)) }
    }
    _state.update { it.copy(busy = false) }
}
