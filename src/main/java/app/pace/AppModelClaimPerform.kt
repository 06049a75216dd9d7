package app.pace

import app.pace.data.WithdrawalResponse
import kotlinx.coroutines.flow.update

/**
 * Implementation of [AppModel.claim]. The receiver carries the busy and error state;
 * [model] makes the API calls and takes the result.
 */
internal suspend fun AppModel.claimPerform(model: AppModel, asset: String) {
    // Clears any old toast so a toast shown afterwards comes from this claim.
    _state.update { it.copy(busy = true, status = null) }
    runCatching {
        val w: WithdrawalResponse = model.api.withdrawAll(asset)
        // A status other than confirmed does not throw; it is only reported as a toast.
        if (w.status == "confirmed") {
            model._state.update { it.copy(
                reward = model.tokensOf(w.lamports) to false,
                rewardSteps = w.steps,
            ) }
        } else {
            model._state.update { it.copy(status = "Claim ${w.status}") }
        }
        model.refreshAll()
    }.onFailure { e ->
        _state.update { it.copy(status = e.message?.take(120)) }
    }
    // Runs after success or failure, since runCatching keeps the error from escaping.
    _state.update { it.copy(busy = false) }
}
