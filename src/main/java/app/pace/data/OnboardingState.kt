package app.pace.data

import kotlinx.serialization.Serializable

/**
 * The onboarding reward ladder.
 *
 *  - [steps] is the ordered ladder.
 *  - [streakReached] is the streak the user has reached so far.
 *  - [finished] tells whether the ladder is done.
 */
@Serializable
data class OnboardingState(
    val steps: List<OnboardingStep>,
    val streakReached: Int = 0,
    val finished: Boolean,
)
