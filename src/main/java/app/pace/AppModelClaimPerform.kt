package app.pace

import app.pace.data.WithdrawalResponse
import kotlinx.coroutines.flow.update

/** Implementation of [AppModel.claim]. */
internal suspend fun AppModel.claimPerform(asset: String) {
    // Clears any old status so a status shown afterwards comes from this claim.
    _state.update { it.copy(busy = true, status = null) }
    runCatching {
        val w: WithdrawalResponse = api.withdrawAll(asset)
        // A withdrawal status other than confirmed does not throw; it only shows as "Claim <status>".
        if (w.status == "confirmed") {
            _state.update { it.copy(
                reward = tokensOf(w.lamports) to false,
                rewardSteps = w.steps,
            ) }
        } else {
            _state.update { it.copy(status = "Claim ${w.status}") }
        }
        refreshAll()
    }.onFailure { e ->
        _state.update { it.copy(status = e.message?.take(120)) }
    }
    // Runs after success or failure, since runCatching keeps the error from escaping.
    _state.update { it.copy(busy = false) }
}
