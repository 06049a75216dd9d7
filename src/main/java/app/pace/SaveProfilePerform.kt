package app.pace

import kotlinx.coroutines.flow.update

/**
 * Saves the profile editor's values under a busy guard and stores the
 * `Profile` the server returns in `state.profile`, with no extra fetch.
 */
internal suspend fun AppModel.saveProfilePerform(name: String?, handle: String?, avatar: String?) {
    _state.update { it.copy(busy = true, status = null) }
    try {
        val updated = api.updateProfile(name, handle, avatar)
        _state.update { it.copy(profile = updated) }
    } catch (e: Throwable) {
        _state.update { it.copy(status = e.message?.take(120)) }
    }
    // Every Throwable, cancellation included, is caught above, so busy is cleared on every path.
    _state.update { it.copy(busy = false) }
}
