package app.pace

import kotlinx.coroutines.flow.update

/** Implementation of [AppModel.collectBadge]. */
internal suspend fun AppModel.collectBadgePerform(key: String) {
    _state.update { it.copy(busy = true, status = null) }
    // refreshAll runs only if collectBadge returned; an error from either becomes the status, cut
    // to 120 characters.
    runCatching { api.collectBadge(key); refreshAll() }
        .onFailure { e -> _state.update { it.copy(status = e.message?.take(120)) } }
    _state.update { it.copy(busy = false) }
}
