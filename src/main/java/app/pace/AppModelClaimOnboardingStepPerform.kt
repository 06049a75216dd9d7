package app.pace

import app.pace.data.OnboardingState
import app.pace.data.OnboardingStep
import kotlinx.coroutines.flow.update

/** Implementation of [AppModel.claimOnboardingStep]. */
internal suspend fun AppModel.claimOnboardingStepPerform(day: Int) {
    _state.update { it.copy(busy = true, status = null) }
    runCatching {
        // which step is this now, before the claim flips it to claimed? its mystery
        // flag goes into the claimed pair.
        val was: OnboardingStep? = _state.value.onboarding?.steps?.firstOrNull { it.day == day }
        api.claimOnboarding(day)
        // Refetched after the claim so claimedTokens reflects it.
        val fresh: OnboardingState = api.onboarding()
        // A day missing from the fresh list counts as 0 tokens claimed.
        val got = fresh.steps.firstOrNull { it.day == day }?.claimedTokens ?: 0
        _state.update { it.copy(onboarding = fresh, reward = got to (was?.mystery == true)) }
        refreshAll()
    }.onFailure { e -> _state.update { it.copy(status = e.message?.take(120)) } }
    // Runs even when the claim or refresh failed, so busy never stays set.
    _state.update { it.copy(busy = false) }
}
