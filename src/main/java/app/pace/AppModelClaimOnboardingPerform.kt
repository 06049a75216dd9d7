package app.pace

import kotlinx.coroutines.flow.update

/** Claims an onboarding day under a busy guard, then refreshes everything. */
internal suspend fun AppModel.claimOnboardingPerform(day: Int) {
    _state.update { it.copy(busy = true, status = null) }
    // refreshAll runs only if the claim returned; an error from either becomes the status, cut to
    // 120 characters.
    runCatching { api.claimOnboarding(day); refreshAll() }
        .onFailure { e -> _state.update { it.copy(status = e.message?.take(120)) } }
    _state.update { it.copy(busy = false) }
}
