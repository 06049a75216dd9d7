package app.pace.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails if mystery, unlocked or claimed is absent; claimable is derived and never
 * serialized.
 */
@Serializable
data class OnboardingStep(
    val day: Int,
    /** Tokens this step grants, if known. */
    val tokens: Int? = null,
    /** Whether this step is shown as a mystery reward. */
    val mystery: Boolean,
    val unlocked: Boolean,
    val claimed: Boolean,
    val claimedTokens: Int? = null,
) {
    /** A step is claimable exactly when it has unlocked but not yet been taken. */
    val claimable: Boolean
        get() = unlocked && !claimed
}
