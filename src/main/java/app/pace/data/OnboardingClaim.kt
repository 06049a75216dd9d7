/*
 * Serializable record of an onboarding claim, holding a day number, a token count and a mystery
 * flag.
 */
package app.pace.data

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingClaim(
    val day: Int,
    val tokens: Int,
    val mystery: Boolean,
)
